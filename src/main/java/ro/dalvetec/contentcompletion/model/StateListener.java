package ro.dalvetec.contentcompletion.model;

/**
 * The state listener interface.
 */
public interface StateListener {
  /**
   * Notification that the refresh process begins
   */
  void onOpen();

  /**
   * Notification that the refresh process stops
   */
  void onClose();

  /**
   * What to do when the data must become visible
   */
  void onShow();

  /**
   * What to do when the data must be hidden
   */
  void onHide();
}
