/*
 * Builds progress trackers whose only behaviour is to report cancellation from a condition the
 * caller supplies.
 */
package ro.dalvetec.io;

import java.util.function.BooleanSupplier;

/**
 * Helpers for file operations that can be cancelled.
 */
public class FileIOUtil {
  /**
   * Private constructor.
   */
  private FileIOUtil() {
  }

  /**
   * Creates a tracker cancelled when a condition becomes true.
   *
   * @param stopRequested The condition.
   * @return The tracker.
   */
  public static ProgressTrackerInterface createCancellableTracker(BooleanSupplier stopRequested) {
    return new ProgressTrackerInterface() {
      @Override
      public boolean isCanceled() {
        // The condition is polled on every call, so the tracker counts as cancelled as soon as the
        // condition does. A null condition never cancels.
        return stopRequested != null && stopRequested.getAsBoolean();
      }

      @Override
      public void done() {
        // Nothing to release.
      }
    };
  }

  /**
   * Same as {@link #createCancellableTracker(BooleanSupplier)}.
   *
   * @param stopRequested The condition.
   * @return The tracker.
   */
  public static ProgressTrackerInterface cancelWhen(BooleanSupplier stopRequested) {
    // Only an alias; both methods return a new tracker on each call.
    return createCancellableTracker(stopRequested);
  }
}
