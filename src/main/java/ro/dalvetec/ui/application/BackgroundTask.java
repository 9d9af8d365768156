/*
 * Background job run in a daemon thread; subclasses put the work in execute.
 */
package ro.dalvetec.ui.application;

/**
 * A job run in a background thread named after its message key.
 */
public abstract class BackgroundTask extends TracedThread {

  /**
   * Constructor.
   *
   * @param nameKey The message key naming the job.
   */
  protected BackgroundTask(String nameKey) {
    super(nameKey);
    // As a daemon, the thread does not keep the JVM alive once only daemon threads remain.
    setDaemon(true);
  }

  /**
   * The job.
   */
  @Override
  protected abstract void execute();
}
