package ro.dalvetec.exml;

/**
 * Notified when the layout of the main frame changes.
 */
public interface LayoutListener {
  /**
   * @param maximized <code>true</code> if the editor area is now maximized.
   */
  void maximizedStateChanged(boolean maximized);
}
