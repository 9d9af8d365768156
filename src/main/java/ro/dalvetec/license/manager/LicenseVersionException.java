package ro.dalvetec.license.manager;

/**
 * The license key is for another version of the product.
 */
public class LicenseVersionException extends Exception {
  private static final long serialVersionUID = 1L;
  /**
   * The version the product needs.
   */
  private final String requiredVersion;
  /**
   * The version of the key.
   */
  private final String licenseVersion;

  /**
   * @param requiredVersion The version the product needs.
   * @param licenseVersion The version of the key.
   */
  public LicenseVersionException(String requiredVersion, String licenseVersion) {
    super("License version " + licenseVersion + " does not match " + requiredVersion);
    this.requiredVersion = requiredVersion;
    this.licenseVersion = licenseVersion;
  }

  /**
   * @return The version the product needs.
   */
  public String getRequiredVersion() {
    return requiredVersion;
  }

  /**
   * @return The version of the key.
   */
  public String getLicenseVersion() {
    return licenseVersion;
  }
}
