package ro.dalvetec.exml.editor;

/**
 * Something shown from resources that can be refreshed when they change.
 */
public interface RefreshSupport {

  /**
   * Reads the resources again and shows them.
   */
  void refresh();
}
