/*
 * Base of the license managers: subclasses hand out and take back per-user leases, while init
 * starts a daemon Timer that periodically calls the subclass's removeExpiredLeases and
 * reloadLicense. init and dispose share the timer field under the instance lock, so repeated init
 * calls start one timer only, and after dispose a later init starts a fresh one.
 */
package ro.dalvetec.ecss.webapp.licensing;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ro.dalvetec.license.errors.LicenseException;

/**
 * Base of the license managers that hand out licenses to the users of the web application.
 */
public abstract class LicenseBase {
  /**
   * How often the expired leases are dropped, in milliseconds.
   */
  static final long EXPIRED_LEASES_PERIOD_MS = 60 * 1000L;
  /**
   * How often the license itself is checked again, in milliseconds.
   */
  static final long RELOAD_PERIOD_MS = 24 * 60 * 60 * 1000L;
  /**
   * Runs the periodic tasks.
   */
  private Timer timer;

  /**
   * Starts the periodic tasks: dropping the expired leases and checking the license again.
   */
  protected synchronized void init() {
    // A second init while the timer runs does nothing; the timer thread is a daemon, so it does
    // not keep the JVM alive.
    if (timer == null) {
      timer = new Timer("License leases", true);
      // Both tasks first run one full period after init: 60,000 ms for the leases and 86,400,000
      // ms, one day, for the license.
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          removeExpiredLeases();
        }
      }, EXPIRED_LEASES_PERIOD_MS, EXPIRED_LEASES_PERIOD_MS);
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          // Any exception other than IllegalArgumentException escaping either task ends the
          // Timer's thread, which stops both schedules.
          try {
            reloadLicense();
          } catch (IllegalArgumentException e) {
            // The license is no longer valid: no new user gets one.
          }
        }
      }, RELOAD_PERIOD_MS, RELOAD_PERIOD_MS);
    }
  }

  /**
   * Stops the periodic tasks.
   */
  public synchronized void dispose() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  /**
   * Gives a license to the user, or renews the user's lease.
   * 
   * @param userId The user id.
   * @throws LicenseException When no license is left for the user.
   */
  public abstract void acquireLicense(String userId) throws LicenseException;

  /**
   * Takes back the user's license.
   * 
   * @param userId The user id.
   * @param force <code>true</code> to take it back even if the lease has not expired.
   */
  public abstract void releaseLicense(String userId, boolean force);

  /**
   * Drops the expired leases.
   * 
   * @return The ids of the users whose leases were dropped.
   */
  public abstract List<String> removeExpiredLeases();

  /**
   * Checks the license again.
   */
  protected abstract void reloadLicense();
}
