package ro.dalvetec.exml.editor.xmleditor;

/**
 * Something that can be refreshed.
 * 
 *
 */
public interface Refreshable {
  
  /**
   * Refresh.
   */
  public void refresh();
}
