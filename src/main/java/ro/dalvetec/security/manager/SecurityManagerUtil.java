/*
 * Hands the installer the application's temporary folder by returning what
 * TemporaryFilesFactory.getOxygenTempDirectory gives.
 */
package ro.dalvetec.security.manager;

import java.io.File;

import ro.dalvetec.io.TemporaryFilesFactory;

/**
 * Helpers of the security manager installer.
 */
public final class SecurityManagerUtil {

  private SecurityManagerUtil() {
  }

  /**
   * @return The temporary folder of the application, where the installer writes the policy it
   *         generates.
   */
  public static File getOxygenTempDirectory() {
    return TemporaryFilesFactory.getOxygenTempDirectory();
  }
}
