package ro.dalvetec.ecss.webapp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.plugin.PluginDescriptor;
import ro.dalvetec.exml.plugin.PluginLicensingException;
import ro.dalvetec.license.FeatureSettings;
import ro.dalvetec.license.manager.ResultHolder;

/**
 * The Git plugin license gate.
 */
public class GitLicenseCheckerTest {

  /**
   * A license without the Git feature stops the Git plugin, and only that plugin.
   */
  @Test
  public void testGitFeatureRequired() {
    PluginDescriptor git = new PluginDescriptor();
    git.setID("com.valtevik.web.author.plugins.git.GitPlugin");
    PluginDescriptor other = new PluginDescriptor();
    other.setID("other.plugin");
    FeatureSettings.getInstance().applyLicense(
        new ResultHolder("key", "Named User", "Web Author", new Date(), Collections.singleton("Conc"), 1, null));
    try {
      PluginLicensingException e = assertThrows(PluginLicensingException.class,
          () -> new GitLicenseChecker().checkLicense(git));
      assertEquals("Your current license key does not cover the Git functionality.", e.getMessage());
      new GitLicenseChecker().checkLicense(other);
    } finally {
      FeatureSettings.getInstance().applyLicense(null);
    }
  }
}
