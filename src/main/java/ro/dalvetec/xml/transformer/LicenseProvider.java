/*
 * Reports whether a Saxon license can be given and opens it. Both methods find the license as a
 * fixed file name in Resource.getLibDir(). isLicenseAvailable must be checked first, because
 * openLicense does not check for a license on its own.
 */
package ro.dalvetec.xml.transformer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import ro.dalvetec.license.FeatureSettings;
import ro.dalvetec.util.Resource;

/**
 * Gives the Saxon EE/PE license the application was licensed with. It is available only when the
 * application itself runs with a license and the Saxon license file ships in its lib folder.
 */
public final class LicenseProvider {

  /**
   * The name of the Saxon license file in the lib folder.
   */
  static final String LICENSE_FILE_NAME = "saxon-license.lic";

  private LicenseProvider() {
  }

  /**
   * @param validation <code>true</code> if the license is asked for a validation-only
   *                   configuration.
   * @return <code>true</code> when the Saxon license can be supplied.
   */
  public static boolean isLicenseAvailable(boolean validation) {
    // Both conditions must hold: the application has license info, and the file exists as a
    // regular file. A directory with that name does not count.
    return FeatureSettings.getInstance().getLicenseInfo() != null && getLicenseFile().isFile();
  }

  /**
   * @return The content of the Saxon license file. Call only when
   *         {@link #isLicenseAvailable(boolean)} is <code>true</code>.
   */
  public static InputStream openLicense() {
    try {
      // A missing or unreadable file comes out as an UncheckedIOException. The caller owns the
      // returned stream and must close it.
      return new FileInputStream(getLicenseFile());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * @return The Saxon license file of the installation.
   */
  private static File getLicenseFile() {
    return new File(Resource.getLibDir(), LICENSE_FILE_NAME);
  }
}
