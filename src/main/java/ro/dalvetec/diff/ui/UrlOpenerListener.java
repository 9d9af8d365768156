package ro.dalvetec.diff.ui;

/**
 * Told when a compared editor opened a document.
 */
public interface UrlOpenerListener {

  /**
   * @param isFirstRead <code>true</code> when the editor had no document before, or an untitled one.
   */
  void urlOpened(boolean isFirstRead);
}
