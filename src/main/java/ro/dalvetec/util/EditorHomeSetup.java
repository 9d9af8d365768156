/*
 * Stores and reads the installation folder through a system property that spans the whole JVM. Any
 * code in the same process sees the value a host set.
 */
package ro.dalvetec.util;

/**
 * Sets the installation folder of the program when a host (the web author) runs it from
 * another place.
 */
public final class EditorHomeSetup {
  /**
   * The system property holding the installation folder.
   */
  public static final String HOME_DIR_PROPERTY = "com.valtevik.editor.home";

  private EditorHomeSetup() {
  }

  /**
   * @param homeDir The installation folder.
   */
  public static void setHomeDir(String homeDir) {
    // System.setProperty throws NullPointerException for a null folder, and a new value replaces
    // any earlier one.
    System.setProperty(HOME_DIR_PROPERTY, homeDir);
  }

  /**
   * @return The installation folder set, <code>null</code> if none.
   */
  public static String getHomeDir() {
    // Only the property is read; nothing here checks that the folder exists.
    return System.getProperty(HOME_DIR_PROPERTY);
  }
}
