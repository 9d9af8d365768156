/*
 * Process-wide singleton that keeps the licensed users in a map and the current request's user in
 * a thread-local. registerUser and releaseUser go through the license manager and update the map
 * under the instance lock. setCurrentUser looks users up in that map, so a registered user's
 * UserInfo is the object later requests see and releaseUser flags as unlicensed.
 */
package ro.dalvetec.ecss.webapp.licensing;

import java.util.HashMap;
import java.util.Map;

import ro.dalvetec.ecss.extensions.api.webapp.license.UserInfo;
import ro.dalvetec.license.errors.LicenseException;

/**
 * Tracks which users hold a license, through the license manager of the web application, and
 * the user of the current request.
 */
public class UserLicenseTracker {
  /**
   * The single instance.
   */
  private static final UserLicenseTracker INSTANCE = new UserLicenseTracker();
  /**
   * The users that hold a license, by id.
   */
  private final Map<String, UserInfo> users = new HashMap<String, UserInfo>();
  /**
   * The user of the request handled by the current thread.
   */
  private final ThreadLocal<UserInfo> currentUser = new ThreadLocal<UserInfo>();
  /**
   * The license manager, <code>null</code> until the application sets one up.
   */
  private LicenseBase licenseManager;

  /**
   * @return The single instance.
   */
  public static UserLicenseTracker getInstance() {
    return INSTANCE;
  }

  /**
   * @param licenseManager The license manager that hands out the licenses.
   */
  public synchronized void setLicenseManager(LicenseBase licenseManager) {
    this.licenseManager = licenseManager;
  }

  /**
   * @param userId The id of the user of the request handled by the current thread, or
   * <code>null</code> when the request is done.
   */
  public synchronized void setCurrentUser(String userId) {
    if (userId == null) {
      // If the thread is reused for another request, the value must be cleared here at the end of
      // each request, or the next request on that thread sees the previous user.
      currentUser.remove();
    } else {
      UserInfo user = users.get(userId);
      // An id not in the map gets a fresh UserInfo that is not stored.
      currentUser.set(user != null ? user : new UserInfo(userId));
    }
  }

  /**
   * @return The user of the request handled by the current thread, or <code>null</code>.
   */
  public UserInfo getCurrentUserInfo() {
    // Not synchronized, because the thread-local only holds the calling thread's own value.
    return currentUser.get();
  }

  /**
   * Gives the user a license, or renews the user's lease.
   * 
   * @param userId The user id.
   * @return The user's registration.
   * @throws IllegalStateException When there is no license manager or no license left.
   */
  public synchronized ScanProgressMonitor registerUser(String userId) {
    if (licenseManager == null) {
      throw new IllegalStateException("No license available!");
    }
    try {
      // The license is acquired before the map is touched, so a refused user is neither stored nor
      // flagged; the LicenseException is rethrown unchecked with its message and cause.
      licenseManager.acquireLicense(userId);
    } catch (LicenseException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
    UserInfo user = users.computeIfAbsent(userId, UserInfo::new);
    user.setLicensed(true);
    return new ScanProgressMonitor(licenseManager, userId);
  }

  /**
   * Takes back the user's license.
   * 
   * @param userId The user id.
   */
  public synchronized void releaseUser(String userId) {
    UserInfo user = users.remove(userId);
    if (user != null) {
      user.setLicensed(false);
    }
    // The release is forced, and it is sent even for an id that was not in the map.
    if (licenseManager != null) {
      licenseManager.releaseLicense(userId, true);
    }
  }
}
