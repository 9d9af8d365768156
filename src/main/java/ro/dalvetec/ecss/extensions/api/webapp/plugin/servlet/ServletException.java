/*
 * A checked exception that plugin servlets throw from init, service and the do methods, with the
 * four usual constructor forms.
 */
package ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * Thrown by a plugin servlet when it meets a problem it cannot handle.
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public class ServletException extends Exception {
  /**
   * Fixed serial id.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   */
  public ServletException() {
    // No message and no cause.
    super();
  }

  /**
   * @param message The message.
   */
  public ServletException(String message) {
    super(message);
  }

  /**
   * @param message The message.
   * @param cause The cause.
   */
  public ServletException(String message, Throwable cause) {
    // Keeps both the message and the underlying cause.
    super(message, cause);
  }

  /**
   * @param cause The cause.
   */
  public ServletException(Throwable cause) {
    // With only a cause, Throwable builds the message from the cause's toString.
    super(cause);
  }
}
