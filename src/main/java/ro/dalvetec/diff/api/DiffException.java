/*
 * Checked exception of the comparison API, thrown by DiffLicenseCheckerAndRegister when no licence
 * is registered; the two-argument form keeps the underlying cause.
 */
package ro.dalvetec.diff.api;

/**
 * Signals that a comparison could not be performed.
 */
public class DiffException extends Exception {

  /**
   * Constructor.
   *
   * @param message The message.
   */
  public DiffException(String message) {
    super(message);
  }

  /**
   * Constructor.
   *
   * @param message The message.
   * @param cause The cause.
   */
  public DiffException(String message, Throwable cause) {
    super(message, cause);
  }
}
