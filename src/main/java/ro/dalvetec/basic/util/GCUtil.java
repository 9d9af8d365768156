/*
 * Requests a collection, runs pending finalizers, then collects again so objects freed by those
 * finalizers can be reclaimed; the JVM may treat both requests as hints only.
 */
package ro.dalvetec.basic.util;

/**
 * Asks the JVM to reclaim memory.
 */
public class GCUtil {
  /**
   * Private constructor.
   */
  private GCUtil() {
  }

  /**
   * Runs the garbage collector, then the pending finalizations, then the collector again.
   */
  @SuppressWarnings("deprecation")
  public static void runGC() {
    System.gc();
    System.runFinalization();
    System.gc();
  }
}
