package ro.dalvetec.ecss.webapp.licensing;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.webapp.access.WebappPluginWorkspace;
import ro.dalvetec.exml.launcher.OemEnvironment;
import ro.dalvetec.exml.workspace.api.PluginResourceBundle;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.license.FeatureSettings;
import ro.dalvetec.license.LicenseEnvironment;
import ro.dalvetec.license.errors.LicenseException;
import ro.dalvetec.license.manager.EngineResolver;
import ro.dalvetec.license.manager.InvalidLicenseFormatException;
import ro.dalvetec.license.manager.LicenseValidationException;
import ro.dalvetec.license.manager.LicenseVersionException;
import ro.dalvetec.license.manager.ResultHolder;
import ro.dalvetec.product.ProductVersion;
import ro.dalvetec.ui.application.startup.ApplicationOptions;

/**
 * Validates license keys for the license enforcer.
 */
class LicenseValidator {
  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger("ro.dalvetec.ecss.extensions.api.webapp.license.LicenseEnforcerFilter");
  /**
   * Cached key.
   */
  private String cachedKey;
  /**
   * The license manager used to query licensing information.
   */
  private final EngineResolver licenseManager;
  /**
   * Cache expiry time.
   */
  private long cacheExpiry;

  /**
   * Constructor.
   */
  public LicenseValidator() {
    licenseManager = new EngineResolver(new LicenseEnvironment());
  }

  /**
   * Validates that the license is still valid and that the given key is valid.
   * 
   * @param key The license key.
   * 
   * @throws LicenseException Validation fails.
   * @throws LicenseValidationException Validation fails.
   */
  public synchronized void validateLicense(String key) throws LicenseException, LicenseValidationException {
    // After the expiry time the cache is dropped, so the next call checks even an unchanged key
    // again.
    if (System.currentTimeMillis() > cacheExpiry) {
      LOG.debug("Valid license cache expired!");
      cachedKey = null;
    }

    // Only one key is cached. A different key always triggers a full check and then replaces the
    // cached key.
    if (cachedKey == null || !key.equals(cachedKey)) {
      // If the check throws, the cache fields stay unchanged, so a rejected key is never cached.
      checkLicense(key);
      ResultHolder result = licenseManager.getResult();
      LOG.debug("Caching valid license information");
      cachedKey = key;
      // A time-limited license is cached only until its own expiration date. A perpetual one stays
      // cached until the key changes.
      if (!result.isPerpetual()) {
        cacheExpiry = result.getExpirationDate().getTime();
      } else {
        cacheExpiry = Long.MAX_VALUE;
      }
    }
  }

  /**
   * Checks that the license key is valid by initializing the license.
   * 
   * @param key The license key.
   * 
   * @throws LicenseException Checking if the key is valid fails.
   * @throws LicenseValidationException Checking if the key is valid fails.
   */
  void checkLicense(String key) throws LicenseException, LicenseValidationException {
    String[] args = getOemArgs();
    String engineVersion = ProductVersion.getInstance().getMajorVersion();
    try {
      // Every exception, including runtime ones, goes through handleException, so callers see only
      // the two declared types.
      licenseManager.checkKey(key, engineVersion, args);
    } catch (Exception e) {
      handleException(e);
    }
    // Reached only when checkKey succeeds, because handleException always throws.
    FeatureSettings.getInstance().applyLicense(licenseManager.getResult());
  }

  /**
   * Activates a license after the request for new license has been handled.
   * 
   * @param result The request for new license result.
   * 
   * @throws LicenseValidationException Activation fails.
   * @throws LicenseException Activation fails.
   */
  public void activateLicense(ResultHolder result) throws LicenseValidationException, LicenseException  {
    String[] args = getOemArgs();
    String engineVersion = ProductVersion.getInstance().getMajorVersion();
    try {
      licenseManager.activate(result, engineVersion, args, null);
      // Applied only if activate returns normally.
      FeatureSettings.getInstance().applyLicense(result);
    } catch (Exception e) {
      handleException(e);
    }
  }

  /**
   * Rethrow the received exception as a {@link LicenseException} or a
   * {@link LicenseValidationException} to be displayed.
   * 
   * @param e The received exception.
   * 
   * @throws LicenseException Always, unless a {@link LicenseValidationException} is thrown.
   * @throws LicenseValidationException When the received exception is one.
   */
  private static void handleException(Exception e) throws LicenseException, LicenseValidationException {
    // Validation exceptions are rethrown unchanged. All others become a LicenseException with a
    // localized or passed-through message.
    if (e instanceof LicenseValidationException) {
      throw (LicenseValidationException) e;
    } else if (e instanceof InvalidLicenseFormatException) {
      PluginResourceBundle bundle = ((WebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace()).getResourceBundle();
      StringBuilder builder = new StringBuilder();
      builder.append(bundle.getMessage(/* [[Invalid_license_format]] */"Invalid_license_format")).append("\n")
          .append(e.getMessage());
      throw new LicenseException(builder.toString());
    } else if (e instanceof LicenseVersionException) {
      PluginResourceBundle bundle = ((WebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace()).getResourceBundle();
      LicenseVersionException licenseUsedException = ((LicenseVersionException) e);

      StringBuilder builder = new StringBuilder();
      // The message states the required version first, then the version of the key in use.
      builder.append(bundle.getMessage(/* [[You_need_a_l_k_with_the_ver]] */"You_need_a_l_k_with_the_ver")).append(" ").append(licenseUsedException.getRequiredVersion())
          .append(". ").append(bundle.getMessage(/* [[The_l_k_you_are_using]] */"The_l_k_you_are_using")).append(" ")
          .append(licenseUsedException.getLicenseVersion()).append('.');

      throw new LicenseException(builder.toString());
    } else {
      // Only the generic branch logs before rethrowing.
      LOG.debug("License is not valid: {}", e.getMessage());
      throw new LicenseException(e.getMessage());
    }
  }

  /**
   * Get OEM arguments.
   * 
   * @return the OEM arguments.
   */
  protected String[] getOemArgs() {
    String[] args = ApplicationOptions.getInstance().getArguments();
    args = OemEnvironment.checkForOEMEnvironment(args);
    return args;
  }
}
