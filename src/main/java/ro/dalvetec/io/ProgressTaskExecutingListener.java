package ro.dalvetec.io;

/**
 * Runs beside a task shown by a {@link ProgressDialog}.
 */
public interface ProgressTaskExecutingListener {
  /**
   * Called on a background thread while the task runs.
   *
   * @param event The event to mark progress changes on.
   */
  void executing(ProgressEvent event);

  /**
   * Called when the task is done.
   */
  void done();
}
