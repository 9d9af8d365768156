/*
 * Combines two roles. The single instance holds the engines plugins register per content type,
 * each with a factory that builds its ErrorScanner from a schema URI, and lookups by name take the
 * first registration. The static side carries scan reports: a scanner must call reportStart and
 * then reportEnd on the same thread, because the start time and names wait in a ThreadLocal
 * between the two. Every report is passed synchronously to the registered listeners, and scan
 * starts and ends, and unit starts, are also logged at debug level.
 */
package ro.dalvetec.exml.validate.scanners;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.editor.scenario.BaseScenario;
import ro.dalvetec.exml.editor.validate.ValidationUnit;
import ro.dalvetec.exml.validate.ErrorScanner;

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

    /**
     * @param unit The validation unit.
     * @param index Its 1-based index among the units run, 0 when it ends.
     * @param count The number of units of the scenario, 0 when it ends.
     * @param started <code>true</code> when it starts, <code>false</code> when it ends.
     */
    default void unitChanged(ValidationUnit unit, int index, int count, boolean started) {
    }
  }

  /**
   * An engine a plugin adds for an input type.
   */
  private static final class Engine {
    final String inputType;
    final String name;
    final boolean automaticValidation;
    /**
     * Called with the schema URI on every createScanner call for this engine; the registry keeps
     * no scanner itself.
     */
    final Function<String, ErrorScanner> factory;

    Engine(String inputType, String name, boolean automaticValidation, Function<String, ErrorScanner> factory) {
      this.inputType = inputType;
      this.name = name;
      this.automaticValidation = automaticValidation;
      this.factory = factory;
    }
  }

  /**
   * The single instance, for the engines the plugins add.
   */
  private static final ScannerRegistry INSTANCE = new ScannerRegistry();

  /**
   * The engines the plugins added.
   */
  private final List<Engine> engines = new CopyOnWriteArrayList<Engine>();

  /**
   * A scan in progress on a thread.
   */
  private static final class Scan {
    final String engine;
    final String systemID;
    /**
     * Taken when reportStart builds the Scan, before the scanStarted listeners run, so their time
     * counts in the duration reportEnd computes.
     */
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
   * @return The registry of the engines the plugins add.
   */
  public static ScannerRegistry getInstance() {
    // The engine list is the only per-instance state; the listeners and the current scans are
    // static.
    return INSTANCE;
  }

  /**
   * Adds a validation engine.
   *
   * @param inputType The content type it validates, like "text/xml".
   * @param engineName The engine name.
   * @param automaticValidation <code>true</code> if it can run as the user types.
   * @param factory Creates its scanner from the schema URI, which may be <code>null</code>.
   */
  public void registerEngine(String inputType, String engineName, boolean automaticValidation,
      Function<String, ErrorScanner> factory) {
    // Duplicates are kept in registration order. Each add copies the list, so lookups iterating at
    // the same moment see the list as it was.
    engines.add(new Engine(inputType, engineName, automaticValidation, factory));
  }

  /**
   * @param inputType A content type, <code>null</code> for all.
   *
   * @return The names of the engines added for it.
   */
  public List<String> getEngineNames(String inputType) {
    List<String> names = new ArrayList<String>();
    for (Engine engine : engines) {
      // Each name is kept once, in first-registration order: with Jing added for text/xml and
      // again for text/x-rnc, a null type gives [Jing] only. Types match by exact, case-sensitive
      // equality.
      if ((inputType == null || inputType.equals(engine.inputType)) && !names.contains(engine.name)) {
        names.add(engine.name);
      }
    }
    return names;
  }

  /**
   * @param engineName An engine name.
   *
   * @return <code>true</code> if the engine can run as the user types.
   */
  public boolean allowsAutomaticValidation(String engineName) {
    for (Engine engine : engines) {
      // The first engine registered under the name decides; an unknown name gives false.
      if (engine.name.equals(engineName)) {
        return engine.automaticValidation;
      }
    }
    return false;
  }

  /**
   * @param engineName An engine name.
   * @param schemaURI The schema, <code>null</code> if none.
   *
   * @return The engine's scanner, <code>null</code> if no such engine was added.
   */
  public ErrorScanner createScanner(String engineName, String schemaURI) {
    for (Engine engine : engines) {
      if (engine.name.equals(engineName)) {
        // As with the flag, the first registration under this name supplies the factory.
        return engine.factory.apply(schemaURI);
      }
    }
    return null;
  }

  /**
   * @param unit The validation unit that starts.
   * @param index Its 1-based index among the units run.
   * @param count The number of units of the scenario.
   */
  public static void unitStarted(ValidationUnit unit, int index, int count) {
    // The guard skips building the message when debug logging is off.
    if (logger.isDebugEnabled()) {
      logger.debug("Validation unit " + index + "/" + count + " started: " + unit.getUrl());
    }
    for (ScanReportListener l : listeners) {
      // Listeners run on the caller's thread in the order added; an exception from one reaches the
      // caller and skips the rest.
      l.unitChanged(unit, index, count, true);
    }
  }

  /**
   * @param unit The validation unit that ended.
   */
  public static void unitEnded(ValidationUnit unit) {
    for (ScanReportListener l : listeners) {
      // Index and count are 0 on the end report, and unit ends are not logged.
      l.unitChanged(unit, 0, 0, false);
    }
  }

  /**
   * @param listener Receives the reports.
   */
  public static void addListener(ScanReportListener listener) {
    // Adding a listener twice makes it receive each report twice; removeListener drops one
    // occurrence per call.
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
    // A second start on the same thread before reportEnd replaces the first scan, so only the
    // second one's end is reported.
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
    // The thread's scan is cleared before listeners are called, so a listener that throws cannot
    // leave it behind for the thread's next scan.
    current.remove();
    String engine = scan != null ? scan.engine : null;
    String systemID = scan != null ? scan.systemID : null;
    // Without a matching start, engine and system ID are reported as null and the duration as 0.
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
    // Scenario reports go only to listeners, with no thread state and no logging.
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
