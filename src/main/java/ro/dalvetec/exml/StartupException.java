/*
 * Checked exception for a failed start, carrying a message and an optional cause back to the
 * caller.
 */
package ro.dalvetec.exml;

/**
 * The application could not start.
 */
public class StartupException extends Exception {

  /**
   * Constructor.
   *
   * @param message Why the start failed.
   * @param cause The cause, <code>null</code> if none.
   */
  public StartupException(String message, Throwable cause) {
    super(message, cause);
  }
}
