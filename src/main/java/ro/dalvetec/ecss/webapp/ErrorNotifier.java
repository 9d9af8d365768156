/*
 * Sends error messages to whoever is handling the current request. The request handling code calls
 * setCurrentSink with the request's sink at the start and with null at the end. Between those
 * calls, showError on that thread goes to that sink; on any other thread, or outside a request,
 * the message is only logged as a warning.
 */
package ro.dalvetec.ecss.webapp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.webapp.WebappMessage;

/**
 * Shows errors to the user of the request handled by the current thread, through that user's
 * message sink; with no sink, the error is logged.
 */
public class ErrorNotifier {
  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(ErrorNotifier.class.getName());
  /**
   * The single instance.
   */
  private static final ErrorNotifier INSTANCE = new ErrorNotifier();
  /**
   * The message sink of the request handled by the current thread.
   */
  private final ThreadLocal<WebappMessageSink> currentSink = new ThreadLocal<WebappMessageSink>();

  /**
   * @return The single instance.
   */
  public static ErrorNotifier getInstance() {
    return INSTANCE;
  }

  /**
   * @param sink The message sink of the request handled by the current thread, or
   * <code>null</code> when the request is done.
   */
  public void setCurrentSink(WebappMessageSink sink) {
    // Removing the value, rather than storing null, clears the thread's entry completely, so a
    // later request handled on the same reused thread cannot pick up this request's sink.
    if (sink == null) {
      currentSink.remove();
    } else {
      currentSink.set(sink);
    }
  }

  /**
   * Shows an error.
   * 
   * @param message The error message.
   */
  public void showError(String message) {
    WebappMessageSink sink = currentSink.get();
    if (sink != null) {
      // The error is sent with the title "Error"; the last argument is false.
      sink.showMessage(new WebappMessage(WebappMessage.MESSAGE_TYPE_ERROR, "Error", message, false));
    } else {
      // With no sink, the message is logged as a warning, so errors raised outside a request are
      // not lost.
      logger.warn(message);
    }
  }
}
