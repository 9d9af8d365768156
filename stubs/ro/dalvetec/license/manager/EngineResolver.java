/*
 * Stand-in for the license key engine, which is not rebuilt. It refuses every key: no check or
 * activation passes, and there is never a result.
 */
package ro.dalvetec.license.manager;

import ro.dalvetec.license.LicenseEnvironment;

/**
 * The license key engine (stand-in that refuses every key).
 */
public class EngineResolver {
  /**
   * @param environment The environment of the check.
   */
  public EngineResolver(LicenseEnvironment environment) {
    // Nothing to keep: no key is ever accepted.
  }

  /**
   * Refuses the key.
   * 
   * @param key The license key.
   * @param version The product major version.
   * @param args The application arguments.
   * @throws InvalidLicenseFormatException When there is no key.
   * @throws LicenseValidationException Always otherwise.
   * @throws LicenseVersionException Never.
   */
  public void checkKey(String key, String version, String[] args)
      throws InvalidLicenseFormatException, LicenseValidationException, LicenseVersionException {
    if (key == null || key.trim().isEmpty()) {
      throw new InvalidLicenseFormatException("No license key was given.");
    }
    throw new LicenseValidationException("The license key is not valid.");
  }

  /**
   * Refuses the activation.
   * 
   * @param result The license to activate.
   * @param version The product major version.
   * @param args The application arguments.
   * @param listener Progress listener, may be <code>null</code>.
   * @throws LicenseValidationException Always.
   */
  public void activate(ResultHolder result, String version, String[] args, Object listener)
      throws LicenseValidationException {
    throw new LicenseValidationException("The license cannot be activated.");
  }

  /**
   * @return The result of the last accepted check: always <code>null</code>.
   */
  public ResultHolder getResult() {
    return null;
  }
}
