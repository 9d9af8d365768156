/*
 * Ties a user id to the license manager that was in use when the registration was made; renew asks
 * that same manager for the user's license again, which the manager treats as renewing the lease.
 */
package ro.dalvetec.ecss.webapp.licensing;

import ro.dalvetec.license.errors.LicenseException;

/**
 * The license registration of one user, returned when one of the user's sessions is created. The
 * user's lease lasts only for a while and is renewed through it.
 */
public class ScanProgressMonitor {
  /**
   * The license manager that holds the lease.
   */
  private final LicenseBase licenseManager;
  /**
   * The user id.
   */
  private final String userId;

  /**
   * @param licenseManager The license manager that holds the lease.
   * @param userId The user id.
   */
  ScanProgressMonitor(LicenseBase licenseManager, String userId) {
    this.licenseManager = licenseManager;
    this.userId = userId;
  }

  /**
   * @return The user id.
   */
  public String getUserId() {
    return userId;
  }

  /**
   * Renews the user's lease.
   * 
   * @throws LicenseException When the user can no longer get a license.
   */
  public void renew() throws LicenseException {
    // Calls the stored manager, not the tracker's current one, so a manager set up later is not
    // consulted.
    licenseManager.acquireLicense(userId);
  }
}
