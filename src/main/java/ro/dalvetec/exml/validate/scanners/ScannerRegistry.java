package ro.dalvetec.exml.validate.scanners;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.editor.scenario.BaseScenario;

/**
 * Where scanners report the scans they run (engine, document, schemas, problems found) and the
 * validation scenarios report their progress. Listeners (for example a progress view) receive
 * the reports; each scan is also logged.
 */
public final class ScannerRegistry {

  /**
   * Receives the scan reports.
   */
  public interface ScanReportListener {

    /**
     * @param engine The engine name.
     * @param systemID The scanned document.
     * @param schemas The schemas used, <code>null</code> if none.
     */
    void scanStarted(String engine, String systemID, String[] schemas);

    /**
     * @param engine The engine name.
     * @param systemID The scanned document.
     * @param problems The number of problems found.
     * @param millis The duration, in milliseconds.
     */
    void scanEnded(String engine, String systemID, int problems, long millis);

    /**
     * @param scenario The scenario.
     * @param started <code>true</code> when it starts, <code>false</code> when it ends.
     */
    void scenarioChanged(BaseScenario scenario, boolean started);
  }

  /**
   * A scan in progress on a thread.
   */
  private static final class Scan {
    final String engine;
    final String systemID;
    final long start = System.currentTimeMillis();

    Scan(String engine, String systemID) {
      this.engine = engine;
      this.systemID = systemID;
    }
  }

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(ScannerRegistry.class.getName());

  /**
   * The scan in progress on each thread.
   */
  private static final ThreadLocal<Scan> current = new ThreadLocal<Scan>();

  /**
   * The listeners.
   */
  private static final List<ScanReportListener> listeners = new CopyOnWriteArrayList<ScanReportListener>();

  /**
   * Not instantiated.
   */
  private ScannerRegistry() {
  }

  /**
   * @param listener Receives the reports.
   */
  public static void addListener(ScanReportListener listener) {
    listeners.add(listener);
  }

  /**
   * @param listener A listener added before.
   */
  public static void removeListener(ScanReportListener listener) {
    listeners.remove(listener);
  }

  /**
   * Reports the start of a scan on the current thread.
   *
   * @param engine The engine name.
   * @param systemID The scanned document.
   * @param schemas The schemas used, <code>null</code> if none.
   */
  public static void reportStart(String engine, String systemID, String[] schemas) {
    current.set(new Scan(engine, systemID));
    if (logger.isDebugEnabled()) {
      logger.debug("Scan started: " + engine + " on " + systemID);
    }
    for (ScanReportListener l : listeners) {
      l.scanStarted(engine, systemID, schemas);
    }
  }

  /**
   * Reports the end of the scan started on the current thread.
   *
   * @param problems The number of problems found.
   */
  public static void reportEnd(int problems) {
    Scan scan = current.get();
    current.remove();
    String engine = scan != null ? scan.engine : null;
    String systemID = scan != null ? scan.systemID : null;
    long millis = scan != null ? System.currentTimeMillis() - scan.start : 0;
    if (logger.isDebugEnabled()) {
      logger.debug("Scan ended: " + engine + " on " + systemID + ", problems: " + problems + ", " + millis + " ms");
    }
    for (ScanReportListener l : listeners) {
      l.scanEnded(engine, systemID, problems, millis);
    }
  }

  /**
   * The same as {@link #reportStart(String, String, String[])}.
   *
   * @param engine The engine name.
   * @param systemID The scanned document.
   * @param schemas The schemas used, <code>null</code> if none.
   */
  public static void startScan(String engine, String systemID, String[] schemas) {
    reportStart(engine, systemID, schemas);
  }

  /**
   * The same as {@link #reportEnd(int)}.
   *
   * @param problems The number of problems found.
   */
  public static void endScan(int problems) {
    reportEnd(problems);
  }

  /**
   * The same as {@link #reportStart(String, String, String[])}.
   *
   * @param engine The engine name.
   * @param systemID The scanned document.
   * @param schemas The schemas used, <code>null</code> if none.
   */
  public static void scanStarted(String engine, String systemID, String[] schemas) {
    reportStart(engine, systemID, schemas);
  }

  /**
   * The same as {@link #reportEnd(int)}.
   *
   * @param problems The number of problems found.
   */
  public static void scanFinished(int problems) {
    reportEnd(problems);
  }

  /**
   * @param scenario The validation scenario that starts.
   */
  public static void scenarioStarted(BaseScenario scenario) {
    for (ScanReportListener l : listeners) {
      l.scenarioChanged(scenario, true);
    }
  }

  /**
   * @param scenario The validation scenario that ended.
   */
  public static void scenarioEnded(BaseScenario scenario) {
    for (ScanReportListener l : listeners) {
      l.scenarioChanged(scenario, false);
    }
  }
}
