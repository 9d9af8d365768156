/*
 * Lazily creates one FileChooser and hands the same instance to every caller.
 */
package ro.dalvetec.ui;

/**
 * Holds the file chooser shared by the application, so that it remembers the last directory.
 */
public class FileChooserSingleton {

  /** The shared chooser. */
  private static FileChooser instance;

  /**
   * Private constructor.
   */
  private FileChooserSingleton() {
    // Static access only.
  }

  /**
   * @return The shared file chooser, created on the first call.
   */
  public static synchronized FileChooser getFileChooserInstance() {
    // The method is synchronized, so two threads asking at the same moment still share one
    // instance.
    if (instance == null) {
      instance = new FileChooser();
    }
    return instance;
  }
}
