/*
 * Reads the stored license key and passes it, with the product's major version and the launch
 * arguments prepared by OemEnvironment, to a new license engine, then returns the engine's result.
 * Any exception during the check is handed to displayError and turns into a null result.
 * displayError prints to the error stream here, and a subclass can override it to show the problem
 * another way.
 */
package ro.dalvetec.exml.launcher;

import ro.dalvetec.exml.options.LicenseKeyHolder;
import ro.dalvetec.license.LicenseEnvironment;
import ro.dalvetec.license.manager.EngineResolver;
import ro.dalvetec.license.manager.ResultHolder;
import ro.dalvetec.product.ProductVersion;

/**
 * Checks the license key held by {@link LicenseKeyHolder} with the license key engine and
 * reports the problems through {@link #displayError(String, String, Throwable)}.
 */
public class LicenseChecker {
  /**
   * The application arguments.
   */
  private final String[] args;

  /**
   * @param args The application arguments.
   */
  public LicenseChecker(String[] args) {
    this.args = args;
  }

  /**
   * Checks the current license key.
   * 
   * @param server <code>true</code> when the check runs in a server, with no user to ask for a key.
   * @return The license information, or <code>null</code> when the key is missing or not valid.
   */
  public ResultHolder licenseCheck(boolean server) {
    String key = LicenseKeyHolder.getInstance().getLicenseKey();
    EngineResolver engine = new EngineResolver(new LicenseEnvironment());
    try {
      engine.checkKey(key, ProductVersion.getInstance().getMajorVersion(),
          OemEnvironment.checkForOEMEnvironment(args));
      return engine.getResult();
    } catch (Exception e) {
      displayError(e.getMessage(), "License check", e);
      return null;
    }
  }

  /**
   * Shows a license problem; here it is printed to the error stream.
   * 
   * @param message The message.
   * @param title The title.
   * @param exception The cause, may be <code>null</code>.
   */
  protected void displayError(String message, String title, Throwable exception) {
    // Only the title and message are printed; the exception is not. An overriding method receives
    // the exception and can use it.
    System.err.println(title + " : " + message);
  }
}
