package ro.dalvetec.exml.editor.validate;

/**
 * Shows the progress of the validation of an editor and holds the user's request to stop it.
 */
public interface ScanProgressMonitor extends ValidationTask {

  /**
   * The scan started.
   *
   * @param message The message shown while it runs.
   */
  void scanStarted(String message);

  /**
   * Forgets an earlier request to stop.
   */
  void clearRequestToStopStatus();
}
