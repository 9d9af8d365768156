package ro.dalvetec.exml.help;

/**
 * Listener to be notified when the current page changes.
 *
 */
public interface PageChangeListener {

  /**
   * Receives the id of the page that has just become current.
   */
  void pageChanged(String pageId);
  
}
