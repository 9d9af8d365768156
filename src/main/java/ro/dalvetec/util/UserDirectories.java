package ro.dalvetec.util;

import java.io.File;

import ro.dalvetec.basic.util.PlatformDetector;

/**
 * The folders of the user: where the preferences, layouts and other settings are kept.
 */
public class UserDirectories {
  /**
   * The instance.
   */
  private static final UserDirectories INSTANCE = new UserDirectories();

  private UserDirectories() {
  }

  /**
   * @return The instance.
   */
  public static UserDirectories getInstance() {
    return INSTANCE;
  }

  /**
   * Gets the preferences folder of the user, created if missing: in the Preferences folder of
   * the Library on macOS, in the application data folder on Windows and a hidden folder of the
   * home elsewhere.
   *
   * @return The path of the folder.
   */
  public String getPreferencesDirectory() {
    String home = System.getProperty("user.home");
    File dir;
    if (PlatformDetector.isMacOS()) {
      dir = new File(home, "Library/Preferences/com.valtevik");
    } else if (PlatformDetector.isWin() && System.getenv("APPDATA") != null) {
      dir = new File(System.getenv("APPDATA"), "com.valtevik");
    } else {
      dir = new File(home, ".com.valtevik");
    }
    dir.mkdirs();
    return dir.getAbsolutePath();
  }
}
