/*
 * An IOException that carries a message meant for the user, so it can travel through URL
 * connection code that declares only IOException. Callers can catch this type to show
 * getUserMessage instead of a plain failure.
 */
package ro.dalvetec.ecss.extensions.api.webapp.plugin;

import java.io.IOException;
import java.net.URL;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * Thrown by a URL connection when the user must act (for example, log in) before the resource
 * can be reached.
 */
@API(type = APIType.EXTENDABLE, src = SourceType.PUBLIC)
public class UserActionRequiredException extends IOException {
  /**
   * Fixed serial id.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The message for the user.
   */
  private final String userMessage;

  /**
   * @param userMessage The message for the user.
   */
  public UserActionRequiredException(String userMessage) {
    // The user message is also the exception message, so getMessage returns the same text.
    super(userMessage);
    this.userMessage = userMessage;
  }

  /**
   * @param userMessage The message for the user.
   * @param cause The cause.
   */
  public UserActionRequiredException(String userMessage, Throwable cause) {
    // Keeps the cause for the stack trace, while the user still sees only the user message.
    super(userMessage, cause);
    this.userMessage = userMessage;
  }

  /**
   * @param url The URL that could not be reached.
   * @return The message to show to the user about that URL.
   */
  public String getUserMessage(URL url) {
    // This version returns the text given at construction for every URL; the class is extendable,
    // so a subclass may override this to build the text from the URL.
    return userMessage;
  }
}
