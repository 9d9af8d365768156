package ro.dalvetec.util.error;

/**
 * Handles the errors that no caller caught.
 */
public interface ErrorHandler {
  /**
   * @param thread The thread the error happened on.
   * @param error The error.
   */
  void handleError(Thread thread, Throwable error);
}
