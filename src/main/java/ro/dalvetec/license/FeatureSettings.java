package ro.dalvetec.license;

/**
 * The edition and features the license in force allows. With no license there is no edition and
 * no feature: {@link #getLicenseInfo()} is <code>null</code>.
 */
public class FeatureSettings {
  /**
   * The single instance.
   */
  private static final FeatureSettings INSTANCE = new FeatureSettings();
  /**
   * The license applied, <code>null</code> when there is none.
   */
  private volatile ro.dalvetec.license.manager.ResultHolder license;

  /**
   * @return The single instance.
   */
  public static FeatureSettings getInstance() {
    return INSTANCE;
  }

  /**
   * Applies the result of a license check; <code>null</code> means there is no license, and then
   * no feature is available.
   *
   * @param result The license, or <code>null</code>.
   */
  public void applyLicense(ro.dalvetec.license.manager.ResultHolder result) {
    this.license = result;
  }

  /**
   * @return The license information, or <code>null</code> when there is no license.
   */
  public ro.dalvetec.license.info.LicenseInfo getLicenseInfo() {
    return license;
  }

  /**
   * @return <code>true</code> if the license is of the Enterprise edition; <code>false</code>
   *         when there is no license.
   */
  public boolean isEnterpriseEdition() {
    ro.dalvetec.license.info.LicenseInfo info = license;
    return info != null && info.getLicenseType() != null
        && info.getLicenseType().toLowerCase().contains("enterprise");
  }

  /**
   * @return <code>true</code> if the license allows the similarity threshold of the reusable
   *         content search; <code>false</code> when there is no license.
   */
  public boolean isSimilarityThresholdEnabled() {
    ro.dalvetec.license.info.LicenseInfo info = license;
    return info != null && info.getFeatures() != null && info.getFeatures().contains("similarity-threshold");
  }
}
