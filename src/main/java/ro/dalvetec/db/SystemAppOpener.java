/*
 * Single shared instance that hands a URL to SystemAppLauncher.openUrl. A malformed URL becomes an
 * error message shown to the user and a false result. The private constructor keeps INSTANCE the
 * only object.
 */
package ro.dalvetec.db;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.Application;
import ro.dalvetec.util.SystemAppLauncher;

/**
 * Opens resources in the applications the system registers for them.
 */
public final class SystemAppOpener {

  private static final Logger logger = LoggerFactory.getLogger(SystemAppOpener.class.getName());

  /**
   * The instance.
   */
  private static final SystemAppOpener INSTANCE = new SystemAppOpener();

  private SystemAppOpener() {
  }

  /**
   * @return The instance.
   */
  public static SystemAppOpener getInstance() {
    return INSTANCE;
  }

  /**
   * Opens a resource in its system application; a failure is shown to the user.
   *
   * @param url The resource.
   * @return <code>true</code> if the system was asked to open it.
   */
  public boolean open(URL url) {
    try {
      SystemAppLauncher.openUrl(url, true);
      // A true result only means openUrl returned; any other exception it throws is not caught
      // here and reaches the caller.
      return true;
    } catch (MalformedURLException e) {
      logger.debug(e, e);
      Application.getInstance().showErrorMessage(e.getMessage());
      return false;
    }
  }
}
