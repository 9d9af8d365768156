package ro.dalvetec.exml.editor;

/**
 * Told about the page changes and the loading of an editor.
 */
public interface EditorListener {

  /**
   * The editor shows another page.
   *
   * @param editorDescriptor The editor, with the previous page as title and the new page as path.
   */
  default void editorPageChanged(EditorDescriptor editorDescriptor) {
  }

  /**
   * The editor loaded its document.
   *
   * @param baseEditor The editor.
   */
  default void editorLoaded(BaseEditor baseEditor) {
  }
}
