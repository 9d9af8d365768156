package ro.dalvetec.ecss.webapp.licensing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.Formatter;
import ro.dalvetec.ecss.extensions.api.webapp.access.WebappPluginWorkspace;
import ro.dalvetec.exml.options.LicenseKeyHolder;
import ro.dalvetec.exml.workspace.api.PluginResourceBundle;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.license.FeatureSettings;
import ro.dalvetec.license.errors.LicenseException;
import ro.dalvetec.license.manager.ResultHolder;
import ro.dalvetec.ui.application.startup.ApplicationOptions;

/**
 * Implementation of the license manager that may restrict access to the application when the license is reached the maximum number of parallel users.
 * Users are being registered via {@link #acquireLicense(String)} before they start
 * using the application. Each user has a lease for the license that must extended before the lease expires with a call to {@link #acquireLicense(String)}.
 * Users are being unregistered by calling {@link #releaseLicense(String, boolean)} or when the lease expired and {@link #removeExpiredLeases()} was called.
 */
public class LicenseEnforcer extends LicenseBase {
  /**
   * Uses the same logger name as LicenseValidator, so both log under one category.
   */
  private static final Logger LOG = LoggerFactory.getLogger(
      "ro.dalvetec.ecss.extensions.api.webapp.license.LicenseEnforcerFilter");
  /**
   * Default lease duration.
   */
  static final long DEFAULT_LEASE_MS = 20000L;
  /**
   * Lease duration for a given user.
   */
  private final long leaseDurationMs;
  /**
   * Holds the name of the users with active leases for the license.
   */
  private final Map<String, LicenseLease> activeLeases = new HashMap<String, LicenseLease>();
  /**
   * The license information.
   */
  private ResultHolder licenseInfo;

  /**
   * Constructor.
   * 
   * @param license    The license key.
   * @param leaseDurationMs The lease duration, in milliseconds.
   */
  public LicenseEnforcer(String license, long leaseDurationMs) {
    // The key must be set before initLicense runs the license check. That check throws
    // IllegalArgumentException when no license information is returned, so the object is never
    // built.
    LicenseKeyHolder.getInstance().setLicenseKey(license);
    initLicense();
    this.leaseDurationMs = leaseDurationMs;
    init();
  }

  /**
   * Constructor.
   * 
   * @param licenseInfo The license information.
   */
  LicenseEnforcer(ResultHolder licenseInfo) {
    // Package-private path that skips the license check and uses the 20000 ms default lease.
    this.licenseInfo = licenseInfo;
    this.leaseDurationMs = DEFAULT_LEASE_MS;
    FeatureSettings.getInstance().applyLicense(licenseInfo);
  }

  /**
   * Verify if a new lease for the given user is available.
   * The user is allowed to request the license if the user has an existing lease that has not expired.
   *  
   * @param userId ID of the user logging in.
   * 
   * @throws IllegalStateException Thrown when the user has no valid lease.
   */
  synchronized void checkLicenseAvailable(String userId) {
    LicenseLease li = activeLeases.get(userId);
    // A lease that has expired but is not yet removed counts as unavailable here, although
    // acquireLicense still renews it.
    if (li == null || li.isExpired(System.currentTimeMillis())) {
      throw new IllegalStateException("No license available!");
    }
  }

  @Override
  public synchronized void acquireLicense(String userId) throws LicenseException {
    if (LOG.isDebugEnabled()) {
      LOG.debug("License request for user: " + userId + ".");
      LOG.debug("All users with license: " + activeLeases.entrySet());
    }
    boolean allowed = false;
    // A tracked user is always renewed, even with an expired lease or a lowered limit. Renewal
    // never fails for a tracked id.
    if (activeLeases.containsKey(userId)) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("User: " + userId + " is already tracked.");
      }
      allowed = true;
    } else if (licenseInfo != null) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Trying to acquire a new license for user: " + userId);
      }
      // Expired leases keep their slot until removeExpiredLeases runs. With a limit of 5 and 5
      // entries, a sixth user is rejected even if all five leases have lapsed.
      if (activeLeases.size() < getMaxLicenses()) {
        allowed = true;
      }
    }
    
    if (LOG.isDebugEnabled()) {
      LOG.debug("User " + userId + " logged in: " + allowed);
    }

    if (allowed) {
      // Every grant or renewal restarts the lease from now. With the default this is now + 20000
      // ms.
      long expiry = System.currentTimeMillis() + getLeaseDuration();
      activeLeases.put(userId, new LicenseLease(expiry));
    } else {
      PluginResourceBundle bundle = ((WebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace()).getResourceBundle();

      throw new LicenseException(Formatter.formatMessage(bundle
          .getMessage(/* [[The_maximum_number_of_licenses_has_been_reached]] */"The_maximum_number_of_licenses_has_been_reached"), "{0}", Integer
          .toString(activeLeases.size())));
    }
  }

  /**
   * Gets the max number of allowed license from the license info.
   * 
   * @return Returns the max number of allowed license. Returns 0 if the license has not been initialized.
   */
  protected int getMaxLicenses() {
    // 0 admits no new users, but tracked users can still renew.
    return licenseInfo == null ? 0 : licenseInfo.getMaxUsers();
  }

  @Override
  public synchronized List<String> removeExpiredLeases() {
    List<String> expiredAccounts = new ArrayList<String>();
    for (Iterator<Entry<String, LicenseLease>> it = activeLeases.entrySet().iterator(); it.hasNext();) {
      Entry<String, LicenseLease> entry = it.next();
      if (entry.getValue().isExpired(System.currentTimeMillis())) {
        expiredAccounts.add(entry.getKey());
        // Removal goes through the iterator so the map can be changed during the loop. The
        // returned ids are exactly the users dropped.
        it.remove();
      }
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug("Found expired licenses: " + expiredAccounts);
    }
    return expiredAccounts;
  }

  /**
   * Gets the lease time.
   * 
   * @return The lease time, in milliseconds.
   */
  protected long getLeaseDuration() {
    return leaseDurationMs;
  }

  @Override
  public synchronized void releaseLicense(String userId, boolean force) {
    LicenseLease lease = activeLeases.get(userId);
    if (LOG.isDebugEnabled()) {
      LOG.debug("Trying to realease license for user: " + userId + ", force? " + force + " lease info " + lease);
    }
    // Without force, a live lease is kept. The release only takes effect once the lease has
    // expired.
    if (lease != null && (force || lease.isExpired(System.currentTimeMillis()))) {
      activeLeases.remove(userId);
    }
  }

  /**
   * Inits the license.
   * 
   * @throws IllegalArgumentException If no license information could be obtained.
   */
  private void initLicense() {
    String[] args = getLicenseArgs();
    LicenseErrorReporter lr = new LicenseErrorReporter(args);
    ResultHolder result = lr.licenseCheck(true);
    // Feature settings are applied even when the result is null, before the null check throws.
    FeatureSettings.getInstance().applyLicense(result);
    // A failed reload leaves licenseInfo null, so getMaxLicenses returns 0 and no new user is
    // admitted.
    this.licenseInfo = result;

    if (licenseInfo == null) {
      // The text is whatever the reporter captured last. It is null if the check reported no
      // error.
      throw new IllegalArgumentException(lr.getErrorMessage());
    }
  }

  /**
   * Get license arguments.
   * 
   * @return the license arguments.
   */
  protected String[] getLicenseArgs() {
    return ApplicationOptions.getInstance().getArguments();
  }

  @Override
  protected synchronized void reloadLicense() {
    initLicense();
  }
}
