/*
 * Forwards a single startup call to StartupInitializer.init.
 */
package ro.dalvetec.util;

import ro.dalvetec.exml.StartupInitializer;

/**
 * Prepares a command-line tool of the application: the options and the messages.
 */
public final class StartupUtil {

  private StartupUtil() {
  }

  /**
   * Loads the options and the messages. Later calls do nothing.
   */
  public static void initialize() {
    StartupInitializer.init();
  }
}
