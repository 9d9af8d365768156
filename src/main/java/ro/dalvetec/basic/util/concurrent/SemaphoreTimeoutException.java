/*
 * Checked exception that TimeoutSemaphore throws when its permit is not obtained in time or the
 * wait is interrupted.
 */
package ro.dalvetec.basic.util.concurrent;

/**
 * Thrown when a semaphore could not be acquired in the allowed time.
 */
public class SemaphoreTimeoutException extends Exception {
  /**
   * Constructor.
   */
  public SemaphoreTimeoutException() {
    super();
  }

  /**
   * Constructor.
   *
   * @param message The message.
   */
  public SemaphoreTimeoutException(String message) {
    super(message);
  }
}
