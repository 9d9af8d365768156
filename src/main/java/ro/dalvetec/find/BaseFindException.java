/*
 * Common checked base type for the exceptions a search raises; the constructors only pass the
 * message and cause on to Exception.
 */
package ro.dalvetec.find;

/**
 * The base of the exceptions of a search.
 */
public class BaseFindException extends Exception {

  /**
   * Constructor.
   */
  public BaseFindException() {
    super();
  }

  /**
   * @param message The message.
   */
  public BaseFindException(String message) {
    super(message);
  }

  /**
   * @param message The message.
   * @param cause The cause.
   */
  public BaseFindException(String message, Throwable cause) {
    super(message, cause);
  }
}
