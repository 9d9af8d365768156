package ro.dalvetec.exml.editor.xmleditor.transform.dita.publishing.templates.dialogs;

/**
 * A dialog that chooses a publishing template file.
 */
public interface TemplateDialog {

  /**
   * @param path The template path shown when the dialog opens, may be <code>null</code>.
   */
  void setTemplatePath(String path);

  /**
   * @return The chosen template path, <code>null</code> if the dialog was cancelled.
   */
  String getTemplatePath();

  /**
   * Shows the dialog and waits for the user.
   */
  void showDialog();
}
