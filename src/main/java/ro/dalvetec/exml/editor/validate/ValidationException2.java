/*
 * A checked exception for a validation that cannot be run, carrying a message and, optionally, the
 * underlying cause.
 */
package ro.dalvetec.exml.editor.validate;

/**
 * Thrown when a validation cannot be run.
 */
public class ValidationException2 extends Exception {

  /**
   * @param message The message.
   */
  public ValidationException2(String message) {
    super(message);
  }

  /**
   * @param message The message.
   * @param cause The cause.
   */
  public ValidationException2(String message, Throwable cause) {
    super(message, cause);
  }
}
