/*
 * Default ErrorHandler that writes each uncaught error to the SLF4J logger, with the thread name
 * and the stack trace.
 */
package ro.dalvetec.util.error;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the errors that no caller caught.
 */
public class DefaultErrorHandler implements ErrorHandler {
  private static final Logger logger = LoggerFactory.getLogger(DefaultErrorHandler.class.getName());

  @Override
  public void handleError(Thread thread, Throwable error) {
    // A null thread is shown as ?.
    logger.error("Uncaught error on thread " + (thread != null ? thread.getName() : "?") + ": " + error, error);
  }
}
