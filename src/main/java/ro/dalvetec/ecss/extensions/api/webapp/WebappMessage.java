/*
 * Immutable message sent to the browser: a severity, a title, the text and whether it shows in a
 * modal dialog, all fixed at construction.
 */
package ro.dalvetec.ecss.extensions.api.webapp;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * A message to be shown to the user in the browser.
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public class WebappMessage {
  /** Severity of an information message. */
  public static final int MESSAGE_TYPE_INFO = 0;
  /** Severity of a warning. */
  public static final int MESSAGE_TYPE_WARNING = 1;
  /** Severity of an error. */
  public static final int MESSAGE_TYPE_ERROR = 2;

  /**
   * The severity.
   */
  private final int type;
  /**
   * The title.
   */
  private final String title;
  /**
   * The message text.
   */
  private final String message;
  /**
   * <code>true</code> to show the message in a modal dialog.
   */
  private final boolean modal;

  /**
   * @param type The severity, one of the MESSAGE_TYPE_ constants.
   * @param title The title.
   * @param message The message text.
   * @param modal <code>true</code> to show the message in a modal dialog.
   */
  public WebappMessage(int type, String title, String message, boolean modal) {
    // The type is stored as given and is not checked against the MESSAGE_TYPE_ constants, so any
    // int passes through.
    this.type = type;
    this.title = title;
    this.message = message;
    this.modal = modal;
  }

  /**
   * @return The severity.
   */
  public int getType() {
    return type;
  }

  /**
   * @return The title.
   */
  public String getTitle() {
    return title;
  }

  /**
   * @return The message text.
   */
  public String getMessage() {
    return message;
  }

  /**
   * @return <code>true</code> to show the message in a modal dialog.
   */
  public boolean isModal() {
    return modal;
  }

  @Override
  public String toString() {
    // Lists all four fields for logs; for example, a non-modal error titled Save with text Failed
    // prints WebappMessage [type=2, title=Save, message=Failed, modal=false].
    return "WebappMessage [type=" + type + ", title=" + title + ", message=" + message + ", modal=" + modal + "]";
  }
}
