package ro.dalvetec.io;

/**
 * Told when a monitored operation starts and when the user cancels it.
 */
public interface ProgressCallback {
  /**
   * The operation started.
   */
  void onStart();

  /**
   * The user cancelled the operation.
   */
  void onCancel();
}
