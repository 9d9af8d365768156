/*
 * Identifies the operating system from the os.name property, read once at class load and
 * lower-cased, and checks versions by comparing the os.version property with a major and minor
 * number. Version parsing keeps the first two runs of digits, ignoring suffixes and extra parts,
 * with a missing part counting as 0.
 */
package ro.dalvetec.basic.util;

import java.util.Locale;

/**
 * Detects the operating system and its version, and whether the code runs inside the Eclipse workbench.
 */
public class PlatformDetector {
  /**
   * The operating system name, in lower case.
   */
  private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

  /**
   * Private constructor.
   */
  private PlatformDetector() {
  }

  /**
   * @return <code>true</code> on Windows.
   */
  public static boolean isWin() {
    // The name tests are prefix matches on the lower-cased name; e.g. 'Windows 10' is read as
    // 'windows 10'.
    return OS_NAME.startsWith("windows");
  }

  /**
   * @return <code>true</code> on macOS.
   */
  public static boolean isMacOS() {
    return OS_NAME.startsWith("mac");
  }

  /**
   * @return <code>true</code> on Linux.
   */
  public static boolean isLinux() {
    return OS_NAME.startsWith("linux");
  }

  /**
   * @return <code>true</code> when running as a plugin in the Eclipse workbench (its OSGi
   * runtime sets these properties).
   */
  public static boolean isEclipse() {
    // Either property is enough; both are read on each call, not cached.
    return System.getProperty("eclipse.home.location") != null
        || System.getProperty("osgi.framework") != null;
  }

  /**
   * @return <code>true</code> on Windows XP (5.1) or later.
   */
  public static boolean isWinXPOrLater() {
    return isWin() && isVersionAtLeast(5, 1);
  }

  /**
   * @return <code>true</code> on Windows Vista (6.0) or later.
   */
  public static boolean isWinVistaOrLater() {
    return isWin() && isVersionAtLeast(6, 0);
  }

  /**
   * @return <code>true</code> on Windows 8 (6.2) or later.
   */
  public static boolean isWin8OrLater() {
    return isWin() && isVersionAtLeast(6, 2);
  }

  /**
   * @return <code>true</code> on macOS 10.10 or later.
   */
  public static boolean isMacOS_10_10_orGreater() {
    return isMacOS() && isVersionAtLeast(10, 10);
  }

  /**
   * @return <code>true</code> on macOS 10.11 or later.
   */
  public static boolean isMacOS_10_11_orGreater() {
    return isMacOS() && isVersionAtLeast(10, 11);
  }

  /**
   * Compares the "os.version" property with a version.
   *
   * @param major The major version.
   * @param minor The minor version.
   * @return <code>true</code> if the system version is at least the given one.
   */
  static boolean isVersionAtLeast(int major, int minor) {
    // Read on each call; a missing property gives '0', parsed as 0.0, which fails every check in
    // this class.
    int[] v = parseVersion(System.getProperty("os.version", "0"));
    // The major number decides first and the minor only on a tie; e.g. 10.15 against 10.10 is true
    // through the minor, 11.0 against 10.11 through the major.
    return v[0] > major || (v[0] == major && v[1] >= minor);
  }

  /**
   * Parses the first two numbers of a version.
   *
   * @param version The version, like "10.15.7".
   * @return The major and minor numbers.
   */
  static int[] parseVersion(String version) {
    int[] result = new int[2];
    // Splitting on runs of non-digits leaves the numbers; a version starting with a non-digit
    // gives an empty first part, skipped below.
    String[] parts = version.split("[^0-9]+");
    int j = 0;
    for (int i = 0; i < parts.length && j < 2; i++) {
      if (!parts[i].isEmpty()) {
        try {
          // Only the first two numbers are kept; e.g. '10.15.7' gives 10 and 15, and '6' gives 6
          // and 0.
          result[j++] = Integer.parseInt(parts[i]);
        } catch (java.lang.NumberFormatException e) {
          // A run of digits too long for an int stops parsing, leaving the rest of the result at
          // 0.
          break;
        }
      }
    }
    return result;
  }
}
