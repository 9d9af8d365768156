/*
 * Abstract base for completeness checks: subclasses implement scan and poll isStopRequested to end
 * early, while listeners are registered before the scan and released by dispose.
 */
package ro.dalvetec.exml.validate.scanners;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.exml.editor.validate.ScanStatusListener;
import ro.dalvetec.exml.validate.ScanResult;

/**
 * Checks that a set of resources is complete: everything they refer to can be found.
 */
public abstract class CompletenessScanner {

  /**
   * The listeners of the progress.
   */
  protected final List<ScanStatusListener> listeners = new ArrayList<>();

  /**
   * @param listener Notified about the progress; it can ask the scan to stop.
   */
  public void addScanStatusListener(ScanStatusListener listener) {
    // A listener added twice is asked twice.
    listeners.add(listener);
  }

  /**
   * @param systemId The resource the check starts from.
   * @param reader Its content.
   * @param readerStartPos Not used by the completeness checks: the whole content is read.
   * @param readerStopPos Not used by the completeness checks.
   *
   * @return The problems found.
   */
  public abstract ScanResult scan(String systemId, Reader reader, int readerStartPos, int readerStopPos);

  /**
   * Lets go of the listeners.
   */
  public void dispose() {
    // After dispose no listener is asked, so isStopRequested returns false.
    listeners.clear();
  }

  /**
   * @return <code>true</code> if a listener asked the scan to stop.
   */
  protected boolean isStopRequested() {
    // Stops at the first listener that asks; with no listeners the scan is never stopped.
    for (ScanStatusListener listener : listeners) {
      if (listener.checkRequestToStop()) {
        return true;
      }
    }
    return false;
  }
}
