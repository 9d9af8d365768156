package ro.dalvetec.exml.editor;

/**
 * Components which can request focus in the main XML editing perspective
 * implement this interface.
 *
 */
public interface FocusRequestable {
  
  /**
   * Requests the focus in the XML editing perspective.
   */
  void requestFocusInEditor();

}
