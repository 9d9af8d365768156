/*
 * Turns errors from a file operation into a modal choice. The dialog is opened through
 * UiUtil.invokeAndWait and its answer is read after that call returns, then mapped to the
 * listener's YES or CANCEL.
 */
package ro.dalvetec.ui;

import javax.swing.JOptionPane;

import ro.dalvetec.ui.application.ApplicationDialog;

/**
 * The listener of a file operation run from the user interface: it asks each question in a
 * dialog and shows each error in a dialog that lets the user go on or cancel.
 */
public class DialogProgressListener extends ProgressListener {

  /**
   * Shows the error with the buttons Continue and Cancel.
   */
  @Override
  protected int showError(final String message, final String errorResource) {
    final String[] options = {messages.getString("Continue"), messages.getString("Cancel")};
    // A one-element array lets the lambda store the answer; the value -1 stays there if the dialog
    // never sets it.
    final int[] answer = {-1};
    final String text = errorResource != null ? message + "\n" + errorResource : message;
    UiUtil.invokeAndWait(() -> answer[0] = JOptionPane.showOptionDialog(
        ApplicationDialog.getTopWindow(), text, messages.getString("Error"),
        JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]));
    // Only Continue, at index 0, gives YES; Cancel, closing the dialog (-1) or anything else gives
    // CANCEL.
    return answer[0] == 0 ? YES : CANCEL;
  }
}
