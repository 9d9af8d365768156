package ro.dalvetec.io;

/**
 * Lets a long operation know whether it was cancelled, and tell that it is done.
 */
public interface ProgressTrackerInterface {
  /**
   * @return <code>true</code> if the operation must stop.
   */
  boolean isCanceled();

  /**
   * The operation is done.
   */
  void done();
}
