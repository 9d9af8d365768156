/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the change tracking state of a document.
 */
package ro.dalvetec.ecss.dom;

import ro.dalvetec.ecss.changetracking.TrackedChangesManager;

/**
 * The change tracking state of a document.
 */
public class TrackingContext {

  private final TrackedChangesManager changeTracker;

  /**
   * @param changeTracker The manager of the tracked changes.
   */
  public TrackingContext(TrackedChangesManager changeTracker) {
    this.changeTracker = changeTracker;
  }

  /** @return The manager of the tracked changes. */
  public TrackedChangesManager getChangeTracker() {
    return changeTracker;
  }
}
