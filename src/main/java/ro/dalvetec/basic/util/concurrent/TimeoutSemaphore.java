/*
 * Serializes an operation with one permit: callers acquire it with a bounded wait, do their work,
 * then release it. Release checks no ownership, so each successful acquire must be matched by
 * exactly one release, usually in a finally block. A release without an acquire would raise the
 * count to two permits.
 */
package ro.dalvetec.basic.util.concurrent;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A single-permit semaphore guarding an operation, acquired with a timeout.
 */
public class TimeoutSemaphore {

  /**
   * The permit.
   */
  private final Semaphore semaphore = new Semaphore(1);

  /**
   * Acquires the permit, waiting at most the given time.
   *
   * @param timeoutMillis The time to wait, in milliseconds. Zero or less waits without limit.
   *
   * @throws SemaphoreTimeoutException If the permit could not be acquired in time.
   */
  public void aquireWithTimeout(long timeoutMillis) throws SemaphoreTimeoutException {
    boolean acquired;
    try {
      // A timeout of zero or less blocks until the permit is free.
      if (timeoutMillis <= 0) {
        semaphore.acquire();
        acquired = true;
      } else {
        acquired = semaphore.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS);
      }
    } catch (InterruptedException e) {
      // The interrupt flag is restored, and the interruption is reported as the same exception as
      // a timeout.
      Thread.currentThread().interrupt();
      acquired = false;
    }
    if (!acquired) {
      throw new SemaphoreTimeoutException("Another operation is in progress. Please try again later.");
    }
  }

  /**
   * Releases the permit.
   */
  public void release() {
    semaphore.release();
  }
}
