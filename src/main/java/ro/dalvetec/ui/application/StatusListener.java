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
   * @param progress The progress reached, in percent.
   */
  void reportStatus(String message, int progress);

  /**
   * Finish.
   */
  void finish();

  /**
   * Start reporting.
   */
  void start();
}
