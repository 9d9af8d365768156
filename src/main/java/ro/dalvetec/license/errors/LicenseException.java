package ro.dalvetec.license.errors;

/**
 * A license problem to be shown to the user.
 */
public class LicenseException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param message The message.
   */
  public LicenseException(String message) {
    super(message);
  }

  /**
   * @param message The message.
   * @param cause The cause.
   */
  public LicenseException(String message, Throwable cause) {
    super(message, cause);
  }
}
