package ro.dalvetec.exml.editor;

/**
 * The registry of the open editors.
 */
public interface EditorManager2 {

  /**
   * @param url The location of a resource.
   *
   * @return The handle of the editor open on it, <code>null</code> if there is none.
   */
  EditorHandle findEditor(String url);

  /**
   * @return The handle of the selected editor, <code>null</code> if there is none.
   */
  EditorHandle getCurrentEditor();

  /**
   * @return The handles of all the open editors.
   */
  EditorHandle[] getAllIEditors();

  /**
   * @return <code>true</code> if an editor has unsaved changes.
   */
  boolean hasUnsavedModifications();
}
