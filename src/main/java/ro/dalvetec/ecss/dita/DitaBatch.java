/*
 * Counts nested batches in one static depth guarded by the class lock;
 * DitaContext.fireContextChanged checks isInBatch and stays silent while the depth is above zero.
 */
package ro.dalvetec.ecss.dita;

/**
 * Groups changes of DITA maps into one batch: while a batch is open, the listeners of the DITA
 * context are not told of each change; they are told once, when the outer batch ends.
 */
public final class DitaBatch {

  /**
   * The depth of the open batches.
   */
  private static int depth;

  private DitaBatch() {
  }

  /**
   * Opens a batch. Batches may be nested.
   */
  public static synchronized void beginBatch() {
    depth++;
  }

  /**
   * Closes a batch. When the outer batch ends, the current DITA context is told of the change.
   */
  public static void endBatch() {
    boolean ended;
    synchronized (DitaBatch.class) {
      // Clamped at zero so an unmatched endBatch never makes the depth negative; such a call still
      // counts as an end and fires.
      depth = Math.max(0, depth - 1);
      ended = depth == 0;
    }
    // Fired after the lock is released, so listeners run without holding the class monitor.
    if (ended && DitaContext.getCurrent() != null) {
      DitaContext.getCurrent().fireContextChanged();
    }
  }

  /**
   * @return <code>true</code> while a batch is open.
   */
  public static synchronized boolean isInBatch() {
    return depth > 0;
  }
}
