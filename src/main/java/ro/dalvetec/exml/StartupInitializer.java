/*
 * Performs the program's one-time startup work, which is loading the user's options and interface
 * messages and installing URL protocols, guarded by a static flag.
 */
package ro.dalvetec.exml;

import ro.dalvetec.exml.options.Options;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.net.protocol.Installer;

/**
 * Prepares what every program needs before its first frame: the stored options of the user and
 * the messages of the interface. Runs once per class loader.
 */
public class StartupInitializer {
  /**
   * <code>true</code> after the first call.
   */
  private static boolean initialized = false;

  private StartupInitializer() {
  }

  /**
   * Loads the options and the messages. Later calls do nothing.
   */
  public static synchronized void init() {
    // The flag is set before the work and the method is synchronized, so concurrent or re-entrant
    // calls skip the work; if a step throws, the flag stays true and later calls do not retry.
    if (!initialized) {
      initialized = true;
      // Loads the options stored by the user.
      Options.getInstance();
      // Loads the messages in the locale of the user.
      I18nManager.getInstance();
      // The application's URL protocols ("zip:" for archive entries).
      Installer.installProtocols();
    }
  }
}
