package ro.dalvetec.exml.editor;

/**
 * An action of an editor page that another page may hand out as its own.
 */
public interface EditorPageAction {

  /**
   * Called before the action is handed out by a page other than the one that created it.
   */
  void prepareForDelegation();
}
