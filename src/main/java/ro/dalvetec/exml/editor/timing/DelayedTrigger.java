/*
 * Defers a Runnable on a one-shot Swing Timer. Each schedule call replaces the pending task and
 * restarts the delay, so a task runs only after the calls pause. For example, with a delay of 300
 * ms, calls at 0 and 200 ms run only the second task, at about 500 ms.
 */
package ro.dalvetec.exml.editor.timing;

import javax.swing.Timer;

/**
 * Runs a task on the Swing thread a delay after it was last asked to: a burst of requests runs
 * the last task once.
 */
public class DelayedTrigger {

  /**
   * The timer that runs the task.
   */
  private final Timer timer;

  /**
   * The task to run.
   */
  private Runnable task;

  /**
   * @param delay The delay, in milliseconds.
   */
  public DelayedTrigger(int delay) {
    timer = new Timer(delay, e -> {
      // The task is read and cleared before it runs, so a schedule call made from inside the task
      // keeps its new task.
      Runnable toRun = task;
      task = null;
      if (toRun != null) {
        toRun.run();
      }
    });
    timer.setRepeats(false);
  }

  /**
   * Runs the task after the delay, instead of any task not run yet.
   *
   * @param task The task.
   */
  public void schedule(Runnable task) {
    this.task = task;
    timer.restart();
  }

  /**
   * Drops the task not run yet.
   */
  public void cancel() {
    timer.stop();
    task = null;
  }
}
