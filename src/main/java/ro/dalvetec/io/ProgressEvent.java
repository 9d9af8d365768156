/*
 * Holds one progress value, fixed when the event is made, and a volatile flag that a listener
 * running beside a task can set to mark that progress moved; the volatile write is seen by any
 * thread that reads the flag later.
 */
package ro.dalvetec.io;

/**
 * A progress step: the progress value reached, or (for indeterminate tasks) only the fact
 * that something moved.
 */
public class ProgressEvent {
  /**
   * The progress value.
   */
  private final int progress;

  /**
   * <code>true</code> when progress changed since last looked at.
   */
  private volatile boolean progressChanged;

  /**
   * Constructor.
   *
   * @param progress The progress value.
   */
  public ProgressEvent(int progress) {
    this.progress = progress;
  }

  /**
   * @return The progress value.
   */
  public int getProgress() {
    return progress;
  }

  /**
   * @param progressChanged <code>true</code> when progress changed.
   */
  public void setProgressChanged(boolean progressChanged) {
    this.progressChanged = progressChanged;
  }

  /**
   * @return <code>true</code> when progress changed.
   */
  public boolean isProgressChanged() {
    return progressChanged;
  }
}
