/*
 * Declares work that may throw checked exceptions; runTask only delegates to run, so an
 * implementation overrides run alone.
 */
package ro.dalvetec.ui.application;

/**
 * A task run by a thread of the application; it may throw.
 */
public interface RunnableTask {

  /**
   * Runs the task.
   *
   * @throws Exception If the task fails.
   */
  void run() throws Exception;

  /**
   * Runs the task.
   *
   * @throws Exception If the task fails.
   * @see #run()
   */
  default void runTask() throws Exception {
    run();
  }
}
