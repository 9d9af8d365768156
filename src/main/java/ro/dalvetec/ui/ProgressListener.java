/*
 * Holds the question state of one file operation: an answer remembered for all files and a cancel
 * flag. showConfirmDialog first honours a cancel, then a remembered answer, and only otherwise
 * calls ask. ask shows a five-button option dialog through UiUtil.invokeAndWait. The button index
 * is mapped to YES, NO or CANCEL, and the "to all" buttons also store their answer. start or reset
 * clears both states; resetDialogs clears only the remembered answer.
 */
package ro.dalvetec.ui;

import javax.swing.JOptionPane;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.application.ApplicationDialog;

/**
 * Asks the user about each file of a long file operation (copy, extract, delete) and remembers
 * a "Yes to all" or "No to all" answer until {@link #resetDialogs()}. Answers are
 * {@link #YES} (0), {@link #NO} (1) and {@link #CANCEL} (2); a cancel stops the operation.
 */
public abstract class ProgressListener {

  /** The answer that approves the operation on the file. */
  public static final int YES = 0;
  /** The answer that skips the file. */
  public static final int NO = 1;
  /** The answer that stops the whole operation. */
  public static final int CANCEL = 2;

  /** The messages. */
  protected static final Translator messages = I18nManager.getTranslator();

  /** The answer given to all the next questions, -1 for none. */
  private int answerToAll = -1;

  /** <code>true</code> once the user cancelled. */
  private volatile boolean cancelled;

  /**
   * Reports an error of the operation.
   *
   * @param message The message.
   * @param errorResource The file or resource the error is about.
   * @return The answer of the user, {@link #CANCEL} to stop the operation.
   */
  protected abstract int showError(String message, String errorResource);

  /**
   * The operation starts: forgets a cancel and the answers given to all.
   */
  public void start() {
    reset();
  }

  /**
   * Forgets a cancel and the answers given to all.
   */
  public void reset() {
    cancelled = false;
    resetDialogs();
  }

  /**
   * Forgets the answers given to all, so the next question is asked again.
   */
  public void resetDialogs() {
    // A cancel is not cleared here, so after resetDialogs showConfirmDialog still returns CANCEL
    // until reset or start.
    answerToAll = -1;
  }

  /**
   * @return <code>true</code> if the user cancelled the operation.
   */
  public boolean isCancelled() {
    return cancelled;
  }

  /**
   * Asks the user to confirm the operation on a file. "Yes to all" and "No to all" answer the
   * next questions too.
   *
   * @param title The title of the question.
   * @param message The question.
   * @return {@link #YES}, {@link #NO} or {@link #CANCEL}.
   */
  public int showConfirmDialog(String title, String message) {
    // Once cancelled, every later question answers CANCEL without showing anything.
    if (cancelled) {
      return CANCEL;
    }
    if (answerToAll != -1) {
      return answerToAll;
    }
    int answer = ask(title, message);
    // Indices follow the button order in ask: 0 Yes, 1 Yes to all, 2 No, 3 No to all; Cancel (4)
    // and a closed dialog (-1) both fall to default and cancel the operation.
    switch (answer) {
      case 0:
        return YES;
      case 1:
        answerToAll = YES;
        return YES;
      case 2:
        return NO;
      case 3:
        answerToAll = NO;
        return NO;
      default:
        cancelled = true;
        return CANCEL;
    }
  }

  /**
   * Asks the user a question about a file.
   *
   * @param title The title of the question.
   * @param message The question.
   * @return {@link #YES}, {@link #NO} or {@link #CANCEL}.
   */
  public int askQuestion(String title, String message) {
    return showConfirmDialog(title, message);
  }

  /**
   * Shows the question with the buttons Yes, Yes to all, No, No to all and Cancel.
   *
   * @param title The title.
   * @param message The question.
   * @return The index of the button pressed, -1 if the dialog was closed.
   */
  protected int ask(final String title, final String message) {
    final String[] options = {
        messages.getString("Yes"), messages.getString("Yes_to_all"),
        messages.getString("No"), messages.getString("No_to_all"),
        messages.getString("Cancel")};
    // A one-element array lets the lambda store the answer, since captured locals must be
    // effectively final; -1 is also what showOptionDialog returns when the dialog is closed.
    final int[] answer = {-1};
    UiUtil.invokeAndWait(() -> answer[0] = JOptionPane.showOptionDialog(
        ApplicationDialog.getTopWindow(), message, title, JOptionPane.DEFAULT_OPTION,
        JOptionPane.QUESTION_MESSAGE, null, options, options[0]));
    return answer[0];
  }
}
