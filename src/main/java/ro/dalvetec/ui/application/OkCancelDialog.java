/*
 * Passes the modal flag and button flags straight to BaseDialog, so the buttons shown depend only
 * on the flags given.
 */
package ro.dalvetec.ui.application;

/**
 * A dialog with OK and Cancel buttons (the buttons given as for {@link BaseDialog}).
 */
public class OkCancelDialog extends BaseDialog {

  /**
   * Constructor.
   *
   * @param modal <code>true</code> for a modal dialog.
   * @param buttons The buttons: a combination of {@link #OK_BUTTON} and {@link #CANCEL_BUTTON}.
   */
  public OkCancelDialog(boolean modal, int buttons) {
    super(modal, buttons);
  }
}
