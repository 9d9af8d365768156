package ro.dalvetec.exml.help;

/**
 * Implemented by panels that provide the currently displayed help page.
 *
 */
public interface HelpPageSource {
  /**
   * Get current displayed help page's id.
   * 
   * @return the current help page
   */
  String getCurrentPageId();

  /**
   * Register a listener for page changes.
   * 
   * @param listener The listener notified when the page changes.
   */
  void addPageListener(PageChangeListener listener);
}
