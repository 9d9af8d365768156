package ro.dalvetec.exml.editor;

/**
 * The base of the editor managers of the editing areas: the tabs of the open editors.
 */
public abstract class EditorManagerBase implements EditorManager {

  /**
   * Unloads the editors that have no changes, except one, leaving placeholders in their tabs that
   * load the documents again when selected.
   *
   * @param keep The editor to keep loaded.
   *
   * @return <code>true</code> if some editor was unloaded.
   */
  public abstract boolean closeOtherUnmodifiedEditors(BaseEditor keep);
}
