/*
 * Checked exception for a failure to read or write a persistent object, keeping the underlying
 * cause, such as an IOException.
 */
package ro.dalvetec.options;

/**
 * A persistent object cannot be read or written.
 */
public class PersistenceException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param message The problem.
   * @param cause The cause.
   */
  public PersistenceException(String message, Throwable cause) {
    super(message, cause);
  }
}
