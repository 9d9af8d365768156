/*
 * Keeps one process-wide ErrorHandler and installs it as Thread's default uncaught exception
 * handler, so both always refer to the same handler.
 */
package ro.dalvetec.util.error;

/**
 * Holds the handler of the errors that no caller caught, and installs it as the default
 * uncaught exception handler of the threads.
 */
public final class ErrorHandlerRegistry {
  /**
   * volatile so that getHandler on other threads sees a handler registered on one thread.
   */
  private static volatile ErrorHandler handler;

  private ErrorHandlerRegistry() {
  }

  /**
   * @param errorHandler The handler.
   */
  public static void register(ErrorHandler errorHandler) {
    handler = errorHandler;
    // Registering null clears the default handler too; the method reference adapts handleError to
    // the uncaught exception handler's signature.
    Thread.setDefaultUncaughtExceptionHandler(errorHandler != null ? errorHandler::handleError : null);
  }

  /**
   * @return The handler, <code>null</code> if none was registered.
   */
  public static ErrorHandler getHandler() {
    return handler;
  }
}
