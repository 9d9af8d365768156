/*
 * Prepares text that will become a document: when allowed, it first replaces every interactive
 * ${ask(...)} variable with an answer typed into a dialog, then hands the whole text to
 * EditorVariables for the remaining expansion against the target document's URL. A cancelled
 * dialog aborts the whole operation with CancelledException. All methods are static and the class
 * cannot be instantiated.
 */
package ro.dalvetec.exml.editor.xmleditor.transform;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Applies the document transforms to a text that becomes a document (a template, a project
 * file): the editor variables are expanded, and the interactive ones ask the user.
 */
public final class XmlTransformUtil {

  /**
   * An interactive variable: <code>${ask('Message', input_type, 'default_value')}</code>, the last
   * two parts being optional.
   */
  private static final Pattern ASK = Pattern.compile(
      "\\$\\{ask\\(\\s*'((?:[^'\\\\]|\\\\.)*)'\\s*(?:,\\s*([^,)]*?)\\s*)?(?:,\\s*'((?:[^'\\\\]|\\\\.)*)'\\s*)?\\)\\}");

  /**
   * Not instantiated.
   */
  private XmlTransformUtil() {
  }

  /**
   * Expands the editor variables of a text.
   *
   * @param text The text.
   * @param systemID The URL of the document the text becomes.
   * @param keepInteractive <code>true</code> to leave the interactive variables as they are,
   * <code>false</code> to ask the user for their values.
   *
   * @return The expanded text.
   *
   * @throws CancelledException When the user cancels a question.
   */
  public static String expandVariables(String text, String systemID, boolean keepInteractive)
      throws CancelledException {
    // Null in gives null out, and no dialog is shown.
    if (text == null) {
      return null;
    }
    String result = text;
    // Dialogs appear only when the caller allows them and the text really holds an interactive
    // variable. With keepInteractive true the ask variables reach expandEditorVariables untouched.
    if (!keepInteractive && EditorVariables.containsInteractiveVariable(result)) {
      result = askValues(result);
    }
    // Runs after the answers are inserted, so the typed answers are part of the text being
    // expanded.
    return EditorVariables.expandEditorVariables(result, systemID);
  }

  /**
   * Applies the document transforms to a text: the editor variables are expanded.
   *
   * @param text The text.
   * @param systemID The URL of the document the text becomes.
   * @param keepInteractive <code>true</code> to leave the interactive variables as they are,
   * <code>false</code> to ask the user for their values.
   *
   * @return The transformed text.
   *
   * @throws CancelledException When the user cancels a question.
   */
  public static String applyTransforms(String text, String systemID, boolean keepInteractive)
      throws CancelledException {
    // Currently the only transform is variable expansion, so the result is exactly that of
    // expandVariables.
    return expandVariables(text, systemID, keepInteractive);
  }

  /**
   * Asks the user for the value of each interactive variable.
   *
   * @param text The text.
   *
   * @return The text with the answers in place of the variables.
   *
   * @throws CancelledException When the user cancels a question.
   */
  private static String askValues(String text) throws CancelledException {
    // Each match is answered in text order, one dialog at a time.
    Matcher matcher = ASK.matcher(text);
    // A StringBuffer because that is the buffer type appendReplacement and appendTail take here.
    StringBuffer out = new StringBuffer();
    while (matcher.find()) {
      String message = unescape(matcher.group(1));
      // Group 3 is the optional quoted default. For ${ask('Folder')} the message is "Folder" and
      // the field starts empty.
      String defaultValue = matcher.group(3) != null ? unescape(matcher.group(3)) : "";
      // With no choices given, the dialog shows a text field; it returns null when the user
      // cancels or closes it.
      Object answer = JOptionPane.showInputDialog(null, message, message, JOptionPane.QUESTION_MESSAGE,
          null, null, defaultValue);
      if (answer == null) {
        // One cancel throws away the answers already collected, and the text is not changed.
        throw new CancelledException("The user cancelled the question: " + message);
      }
      // quoteReplacement keeps a '$' or '\' in the answer literal instead of reading it as a group
      // reference.
      matcher.appendReplacement(out, Matcher.quoteReplacement(answer.toString()));
    }
    // Copies the text after the last match, or the whole text when nothing matched.
    matcher.appendTail(out);
    return out.toString();
  }

  /**
   * @return The text with its backslash escapes resolved.
   */
  private static String unescape(String text) {
    // Each backslash keeps only the character after it: it\'s becomes it's and a\\b becomes a\b.
    return text.replaceAll("\\\\(.)", "$1");
  }
}
