package ro.dalvetec.license.manager;

/**
 * The license key does not have the format of a key.
 */
public class InvalidLicenseFormatException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param message The message.
   */
  public InvalidLicenseFormatException(String message) {
    super(message);
  }
}
