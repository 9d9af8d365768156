package ro.dalvetec.license.manager;

/**
 * The license key was checked and is not valid.
 */
public class LicenseValidationException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param message The message.
   */
  public LicenseValidationException(String message) {
    super(message);
  }
}
