package ro.dalvetec.exml.editor.validate;

/**
 * Receives the progress of a long scan and can ask it to stop.
 */
public interface ScanStatusListener {

  /**
   * The scan started.
   */
  void scanStarted();

  /**
   * @param status A status message.
   */
  void scanningStatusChanged(String status);

  /**
   * The scan ended.
   */
  void scanEnded();

  /**
   * @return <code>true</code> if the scan should stop.
   */
  boolean checkRequestToStop();

  /**
   * Forgets a stop asked before, so the next scan runs.
   */
  void clearRequestToStopStatus();
}
