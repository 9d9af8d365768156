/*
 * Adds nothing to BaseDialog: the constructor passes the modal flag and button flags on unchanged,
 * so it behaves exactly like a BaseDialog with the same flags.
 */
package ro.dalvetec.ui.application;

/**
 * A dialog with the standard buttons (OK, Cancel...), a title read from the message bundle and a
 * help page.
 */
public class JBaseDialog extends BaseDialog {

  /**
   * Creates the dialog.
   *
   * @param modal <code>true</code> for a modal dialog.
   * @param buttons The buttons to show, a combination of {@link BaseDialog#OK_BUTTON},
   *          {@link BaseDialog#CANCEL_BUTTON}, {@link BaseDialog#OTHER_BUTTON} and
   *          {@link BaseDialog#OK2_BUTTON}.
   */
  public JBaseDialog(boolean modal, int buttons) {
    super(modal, buttons);
  }
}
