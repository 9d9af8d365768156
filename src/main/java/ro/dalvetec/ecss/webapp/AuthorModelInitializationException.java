/*
 * Checked exception that reports a document editing model which cannot be built, with an optional
 * underlying cause.
 */
package ro.dalvetec.ecss.webapp;

/**
 * The editing model of a document cannot be built.
 */
public class AuthorModelInitializationException extends Exception {
  /**
   * @param message The problem.
   */
  public AuthorModelInitializationException(String message) {
    super(message);
  }

  /**
   * @param message The problem.
   * @param cause The cause.
   */
  public AuthorModelInitializationException(String message, Throwable cause) {
    super(message, cause);
  }
}
