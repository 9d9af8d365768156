/*
 * Checked exception that controller and schema-aware edits throw when an edit cannot be done; both
 * constructors pass straight to Exception, the second keeping the underlying cause.
 */
package ro.dalvetec.ecss.extensions.api;

/**
 * Thrown when an Author operation or edit cannot be performed.
 */
@SuppressWarnings("serial")
public class AuthorOperationException extends Exception {

  /**
   * @param message The message.
   */
  public AuthorOperationException(String message) {
    super(message);
  }

  /**
   * @param message The message.
   * @param cause The cause.
   */
  public AuthorOperationException(String message, Throwable cause) {
    super(message, cause);
  }
}
