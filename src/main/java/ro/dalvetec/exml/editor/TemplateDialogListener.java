package ro.dalvetec.exml.editor;

/**
 * A dialog that shows templates and is driven by the panel showing them.
 */
public interface TemplateDialogListener {

  /**
   * A template was chosen in the panel (double click, Enter): the dialog closes as with OK.
   */
  void pressOk();

  /**
   * @param ok <code>true</code> if the dialog was closed with OK.
   */
  void onDialogClosed(boolean ok);
}
