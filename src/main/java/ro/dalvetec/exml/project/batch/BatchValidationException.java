/*
 * A checked exception that ends a batch validation, carrying a message and, optionally, the
 * underlying cause.
 */
package ro.dalvetec.exml.project.batch;

/**
 * Thrown when a batch validation cannot go on.
 */
@SuppressWarnings("serial")
public class BatchValidationException extends Exception {

  /**
   * @param message The message.
   */
  public BatchValidationException(String message) {
    super(message);
  }

  /**
   * @param message The message.
   * @param cause The cause.
   */
  public BatchValidationException(String message, Throwable cause) {
    // Keeps the cause so that it stays reachable through getCause.
    super(message, cause);
  }
}
