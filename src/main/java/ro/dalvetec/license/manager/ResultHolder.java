package ro.dalvetec.license.manager;

import java.util.Date;
import java.util.Set;

import ro.dalvetec.license.info.LicenseInfo;

/**
 * The result of a license key check: the license information plus the number of users and the
 * validity period.
 */
public class ResultHolder extends LicenseInfo {
  /**
   * The number of concurrent users allowed.
   */
  private final int maxUsers;
  /**
   * The expiration date, <code>null</code> for a perpetual license.
   */
  private final Date expirationDate;

  /**
   * @param licenseKey The license key.
   * @param licenseType The license type.
   * @param productName The product name.
   * @param registrationDate The registration date.
   * @param features The features covered.
   * @param maxUsers The number of concurrent users allowed.
   * @param expirationDate The expiration date, <code>null</code> for a perpetual license.
   */
  public ResultHolder(String licenseKey, String licenseType, String productName, Date registrationDate,
      Set<String> features, int maxUsers, Date expirationDate) {
    super(licenseKey, licenseType, productName, registrationDate, features);
    this.maxUsers = maxUsers;
    this.expirationDate = expirationDate;
  }

  /**
   * @return The number of concurrent users allowed.
   */
  public int getMaxUsers() {
    return maxUsers;
  }

  /**
   * @return <code>true</code> if the license does not expire.
   */
  public boolean isPerpetual() {
    return expirationDate == null;
  }

  /**
   * @return The expiration date, <code>null</code> for a perpetual license.
   */
  public Date getExpirationDate() {
    return expirationDate;
  }
}
