/*
 * Keeps two static console flags, which initOutput sets and isVerbose and isQuiet read, and passes
 * the help test to ArgumentUtils. startApplication starts the application for a script in a fixed
 * order: the headless property, then the license check, then StartupUtil.initialize. Each step is
 * optional. The flags are plain static fields shared by the whole process.
 */
package ro.dalvetec.util;

import ro.dalvetec.exml.StartupException;
import ro.dalvetec.exml.launcher.LicenseChecker;
import ro.dalvetec.launch.check.LaunchCheckException;
import ro.dalvetec.license.manager.ResultHolder;

/**
 * What the command-line scripts share: their console output, the help argument, and the start of
 * the application behind them (with its license check).
 */
public final class ScriptUtil {

  /**
   * <code>true</code> if the script prints the additional information.
   */
  private static boolean verbose;

  /**
   * <code>true</code> if the script prints only its own output (the application's log stays
   * quiet).
   */
  private static boolean quiet;

  /**
   * Private constructor.
   */
  private ScriptUtil() {
  }

  /**
   * Sets up the console output of a script.
   *
   * @param verbose <code>true</code> to print the additional information.
   * @param quiet <code>true</code> to keep the application's log quiet unless verbose.
   */
  public static void initOutput(boolean verbose, boolean quiet) {
    ScriptUtil.verbose = verbose;
    // Verbose overrides quiet: initOutput(true, true) leaves verbose on and quiet off, since
    // printing extra information and silencing the log cannot both hold.
    ScriptUtil.quiet = quiet && !verbose;
  }

  /**
   * @return <code>true</code> if the script prints the additional information.
   */
  public static boolean isVerbose() {
    return verbose;
  }

  /**
   * @return <code>true</code> if the application's log stays quiet.
   */
  public static boolean isQuiet() {
    return quiet;
  }

  /**
   * @param arg A command-line argument.
   *
   * @return <code>true</code> if it asks for the help text.
   */
  public static boolean isHelpOption(String arg) {
    return ArgumentUtils.isHelpArgument(arg);
  }

  /**
   * Starts the application behind a script: headless, with the stored options, after the license
   * check.
   *
   * @param scriptName The name of the script.
   * @param headless <code>true</code> to start with no display.
   * @param loadOptions <code>true</code> to load the stored options and the messages.
   * @param checkLicense <code>true</code> to check the license first.
   *
   * @throws StartupException If the application could not start.
   * @throws LaunchCheckException If the license check refused the start.
   */
  public static void startApplication(String scriptName, boolean headless, boolean loadOptions,
      boolean checkLicense) throws StartupException, LaunchCheckException {
    if (headless) {
      // AWT reads java.awt.headless when it first initializes, so this must happen before anything
      // touches AWT. Only true is ever set; passing false leaves any existing setting as it is.
      System.setProperty("java.awt.headless", "true");
    }
    if (checkLicense) {
      // This runs before the options load, so a refused license stops the start before any
      // initialization. A null result counts as no valid license, and the empty array passes the
      // checker no arguments.
      ResultHolder license = new LicenseChecker(new String[0]).licenseCheck(false);
      if (license == null) {
        throw new LaunchCheckException("The " + scriptName
            + " script cannot run: no valid license was found.");
      }
    }
    if (loadOptions) {
      try {
        StartupUtil.initialize();
      } catch (RuntimeException e) {
        throw new StartupException("The " + scriptName + " script could not start: " + e.getMessage(), e);
      }
    }
  }
}
