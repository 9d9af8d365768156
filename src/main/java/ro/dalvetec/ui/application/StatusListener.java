package ro.dalvetec.ui.application;

/**
 * Status listener.
 *
 */
public interface StatusListener {

  /**
   * Set the current status.
   *
   * @param message Status message.
   * @param type Status value.
   */
  void reportStatus(String message, int type);

  /**
   * Finish.
   */
  void finish();

  /**
   * Start reporting.
   */
  void start();
}
