/*
 * A single static, synchronized check that registers a stored licence the first time it is needed.
 * When no licence ends up registered, it fails the comparison API with a DiffException.
 */
package ro.dalvetec.diff.api;

import ro.dalvetec.exml.launcher.LicenseChecker;
import ro.dalvetec.license.FeatureSettings;
import ro.dalvetec.license.manager.ResultHolder;

/**
 * The licence check of the comparison API: the API works only with a licence. When none is
 * registered yet, the stored licence key is checked and, if valid, registered.
 */
public final class DiffLicenseCheckerAndRegister {

  private DiffLicenseCheckerAndRegister() {
  }

  /**
   * Checks that a licence is registered, registering the stored key when it is valid.
   *
   * @throws DiffException If there is no valid licence.
   */
  public static synchronized void licenseCheck() throws DiffException {
    FeatureSettings settings = FeatureSettings.getInstance();
    // LicenseChecker runs only while nothing is registered, so later calls cost just this test.
    if (settings.getLicenseInfo() == null) {
      ResultHolder result = new LicenseChecker(new String[0]).licenseCheck(false);
      if (result != null) {
        settings.applyLicense(result);
      }
    }
    // Tested again because LicenseChecker can return null, which leaves nothing registered.
    if (settings.getLicenseInfo() == null) {
      throw new DiffException("The comparison API needs a valid license.");
    }
  }
}
