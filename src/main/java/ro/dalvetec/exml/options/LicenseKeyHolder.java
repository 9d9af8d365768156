/*
 * Keeps a single process-wide license key in one instance, created when the class loads.
 */
package ro.dalvetec.exml.options;

/**
 * Holds the license key the application runs with.
 */
public class LicenseKeyHolder {
  /**
   * The single instance.
   */
  private static final LicenseKeyHolder INSTANCE = new LicenseKeyHolder();
  /**
   * The license key, <code>null</code> when none was given.
   */
  private volatile String licenseKey;

  /**
   * @return The single instance.
   */
  public static LicenseKeyHolder getInstance() {
    return INSTANCE;
  }

  /**
   * @return The license key, <code>null</code> when none was given.
   */
  public String getLicenseKey() {
    return licenseKey;
  }

  /**
   * @param licenseKey The license key.
   */
  public void setLicenseKey(String licenseKey) {
    // Because the field is volatile, a key set on one thread is seen by getLicenseKey on any other
    // without locking.
    this.licenseKey = licenseKey;
  }
}
