/*
 * Stand-in for the DITA key-space engine, which is not rebuilt here: its initialization in a
 * host. Without the engine there is nothing to start; it records that it was asked.
 */
package ro.dalvetec.ecss.dita;

/**
 * Starts the DITA support.
 */
public final class DitaSupportInitializer {
  private static volatile boolean initialized;

  private DitaSupportInitializer() {
  }

  /**
   * Starts the DITA support.
   */
  public static void initialize() {
    initialized = true;
  }

  /**
   * @return <code>true</code> once started.
   */
  public static boolean isInitialized() {
    return initialized;
  }
}
