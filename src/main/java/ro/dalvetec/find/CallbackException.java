/*
 * Checked exception a search callback throws to stop a search; it extends Exception directly, not
 * BaseFindException.
 */
package ro.dalvetec.find;

/**
 * Thrown by a search callback to stop the search.
 */
public class CallbackException extends Exception {

  /**
   * Constructor.
   */
  public CallbackException() {
    super();
  }

  /**
   * @param message The message.
   */
  public CallbackException(String message) {
    super(message);
  }
}
