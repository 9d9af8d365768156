package ro.dalvetec.ecss.webapp.plugin;

import java.util.Optional;

import ro.dalvetec.exml.plugin.PluginDescriptor;
import ro.dalvetec.exml.plugin.PluginLicensingException;
import ro.dalvetec.license.FeatureSettings;
import ro.dalvetec.license.info.LicenseInfo;

/**
 * Class checking whether the current XML Web Author license is compatible with the Git plugin.
 */
public class GitLicenseChecker {

  /**
   * Git plugin ID.
   */
  private static final String GIT_PLUGIN_ID = "com.valtevik.web.author.plugins.git.GitPlugin";

  /**
   * Checks whether the current license is compatible with the Git plugin. If it is not, a
   * {@link PluginLicensingException} is thrown.
   * 
   * @param pluginDescriptor The plugin descriptor.
   * 
   * @throws PluginLicensingException If this plugin is not compatible with the current license.
   */
  public void checkLicense(PluginDescriptor pluginDescriptor) throws PluginLicensingException {
    // Only the Git plugin's ID is checked. Every other plugin passes.
    if (GIT_PLUGIN_ID.equals(pluginDescriptor.getID())) {
      verifyGitFunctionality();
    }
  }

  /**
   * Check if the license allows the Git functionality.
   */
  private static void verifyGitFunctionality() {
    // Without FeatureSettings or license info there is no license, so Git is not covered either.
    if (!findLicenseInfo()
        .map(LicenseInfo::getFeatures)
        .filter(license -> license.contains("Git"))
        .isPresent()) {
      throw new PluginLicensingException("Your current license key does not "
          + "cover the Git functionality.");
    }
  }

  /**
   * Finds the license info, if any.
   * 
   * @return A results holder containing the license info. 
   */
  private static Optional<LicenseInfo> findLicenseInfo() {
    return Optional.ofNullable(FeatureSettings.getInstance())
        .flatMap(fs -> Optional.ofNullable(fs.getLicenseInfo()));
  }
}
