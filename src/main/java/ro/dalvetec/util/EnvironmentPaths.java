/*
 * A single instance, created eagerly, gives the configuration folder by forwarding to
 * UserDirectories, so both always name the same folder.
 */
package ro.dalvetec.util;

/**
 * The folders of the application environment.
 */
public final class EnvironmentPaths {

  /**
   * The single instance.
   */
  private static final EnvironmentPaths INSTANCE = new EnvironmentPaths();

  /**
   * No other instances.
   */
  private EnvironmentPaths() {
  }

  /**
   * @return The single instance.
   */
  public static EnvironmentPaths getInstance() {
    return INSTANCE;
  }

  /**
   * @return The folder of the user configuration files (the preferences folder).
   */
  public String getConfigDirectory() {
    // UserDirectories is asked on every call; nothing is cached here.
    return UserDirectories.getInstance().getPreferencesDirectory();
  }
}
