/*
 * A single instance, created eagerly, gives the default folder for user files: the absolute path
 * of the user.home system property.
 */
package ro.dalvetec.util;

import java.io.File;

/**
 * The folders the application uses by default.
 */
public final class ApplicationPaths {

  /**
   * The single instance.
   */
  private static final ApplicationPaths INSTANCE = new ApplicationPaths();

  /**
   * No other instances.
   */
  private ApplicationPaths() {
  }

  /**
   * @return The single instance.
   */
  public static ApplicationPaths getInstance() {
    return INSTANCE;
  }

  /**
   * @return The folder where the user's files go by default: the user home folder.
   */
  public String getDefaultDirectory() {
    // The property is read on every call, so a later change to user.home is seen. getAbsolutePath
    // resolves a relative value against the working folder.
    return new File(System.getProperty("user.home")).getAbsolutePath();
  }
}
