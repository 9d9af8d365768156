/*
 * Checks TaskTimer with a counting task repeated every 50 ms. It must run at least five times in
 * 500 ms and stop after cancel. A cancelled timer must refuse new tasks with
 * IllegalStateException.
 */
package ro.dalvetec.ui.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The task timer runs repeating tasks until they or the timer are cancelled.
 */
public class TaskTimerTest {

  private static CancellableTimerTask counter(AtomicInteger count) {
    return new CancellableTimerTask() {
      @Override
      protected void runTask() {
        count.incrementAndGet();
      }
    };
  }

  @Test
  public void repeatingTaskRunsUntilCancelled() throws Exception {
    TaskTimer timer = new TaskTimer("test", true);
    AtomicInteger count = new AtomicInteger();
    CancellableTimerTask task = counter(count);
    timer.scheduleRepeating(task, 50);
    Thread.sleep(500);
    // 500 ms at a 50 ms period allows about ten runs; asking for five leaves slack for a slow
    // machine.
    assertTrue(count.get() >= 5, "runs: " + count.get());

    // Cancelling the task stops the repetition.
    task.cancel();
    // Waits 120 ms so a run already underway can finish before the count is sampled; no change
    // over the next 300 ms shows that the repetition stopped.
    Thread.sleep(120);
    int runs = count.get();
    Thread.sleep(300);
    assertEquals(runs, count.get());

    timer.cancel();
    assertThrows(IllegalStateException.class, () -> timer.schedule(counter(count), 10));
  }
}
