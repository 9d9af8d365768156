package ro.dalvetec.license.info;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

/**
 * What a checked license key grants: its key, type, product, registration date and features.
 */
public class LicenseInfo {
  /**
   * The license key.
   */
  private final String licenseKey;
  /**
   * The license type.
   */
  private final String licenseType;
  /**
   * The product name.
   */
  private final String productName;
  /**
   * The registration date.
   */
  private final Date registrationDate;
  /**
   * The features covered.
   */
  private final Set<String> features;

  /**
   * @param licenseKey The license key.
   * @param licenseType The license type.
   * @param productName The product name.
   * @param registrationDate The registration date.
   * @param features The features covered.
   */
  public LicenseInfo(String licenseKey, String licenseType, String productName, Date registrationDate,
      Set<String> features) {
    this.licenseKey = licenseKey;
    this.licenseType = licenseType;
    this.productName = productName;
    this.registrationDate = registrationDate;
    this.features = features == null ? Collections.emptySet() : Collections.unmodifiableSet(features);
  }

  /**
   * @return The license key.
   */
  public String getLicenseKey() {
    return licenseKey;
  }

  /**
   * @return The license type.
   */
  public String getLicenseType() {
    return licenseType;
  }

  /**
   * @return The product name.
   */
  public String getProductName() {
    return productName;
  }

  /**
   * @return The registration date.
   */
  public Date getRegistrationDate() {
    return registrationDate;
  }

  /**
   * @return The features covered, like "Git" or "Conc".
   */
  public Set<String> getFeatures() {
    return features;
  }
}
