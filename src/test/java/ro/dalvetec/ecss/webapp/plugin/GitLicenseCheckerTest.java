/*
 * Tests the license gate for the Git plugin at two levels: GitLicenseChecker on plugin descriptors
 * directly, and a running web author host that loads plugins from a folder. The license is set on
 * the FeatureSettings singleton before each check and cleared in finally. In the host test, a
 * plugin folder declares the Git plugin id with a servlet extension. The check is that neither the
 * descriptor nor its servlet becomes available.
 */
package ro.dalvetec.ecss.webapp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Date;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.ecss.webapp.WebappPluginsHost;
import ro.dalvetec.exml.plugin.PluginDescriptor;
import ro.dalvetec.exml.plugin.PluginManager;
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
    // The checker is expected to recognise the Git plugin by this exact id.
    git.setID("com.valtevik.web.author.plugins.git.GitPlugin");
    PluginDescriptor other = new PluginDescriptor();
    other.setID("other.plugin");
    FeatureSettings.getInstance().applyLicense(
        new ResultHolder("key", "Named User", "Web Author", new Date(), Collections.singleton("Conc"), 1, null));
    try {
      PluginLicensingException e = assertThrows(PluginLicensingException.class,
          () -> new GitLicenseChecker().checkLicense(git));
      assertEquals("Your current license key does not cover the Git functionality.", e.getMessage());
      // No exception here: the descriptor with another id passes the same license.
      new GitLicenseChecker().checkLicense(other);
    } finally {
      FeatureSettings.getInstance().applyLicense(null);
    }
  }

  /**
   * The web author does not load the Git plugin without a licence or when its licence lacks the
   * Git feature: the plugin's servlet is not served.
   */
  @Test
  public void testWebAuthorSkipsRefusedPlugin(@TempDir Path dir) throws Exception {
    Path plugin = Files.createDirectories(dir.resolve("plugins/git"));
    // Declares a WebappServlet extension using the fixture's echo servlet, so a loaded plugin
    // would answer at the dispatcher path.
    Files.write(plugin.resolve("plugin.xml"), ("<plugin id=\"com.valtevik.web.author.plugins.git.GitPlugin\">"
        + "<extension type=\"WebappServlet\" class=\"" + PluginsFixture.EchoServlet.class.getName() + "\"/>"
        + "</plugin>").getBytes(StandardCharsets.UTF_8));
    // Started without a licence, then with one lacking Git.
    for (ResultHolder licence : new ResultHolder[] {null,
        new ResultHolder("key", "Named User", "Web Author", new Date(), Collections.singleton("Conc"), 1, null)}) {
      FeatureSettings.getInstance().applyLicense(licence);
      // Port 0 lets the server pick a free port.
      Server server = WebappPluginsHost.start(dir.resolve("plugins").toFile(), 0);
      try {
        // A 404 shows that the plugin's servlet was never registered.
        assertEquals(404, PluginsFixture.request(server, "GET", "/plugins-dispatcher/echo").getResponseCode());
        // The refused plugin's descriptor is not kept by the plugin manager either.
        assertEquals(0, PluginManager.getInstance().getPluginDescriptors().size());
      } finally {
        // The server is stopped and the license cleared even when an assertion fails, before the
        // next license is tried.
        server.stop();
        FeatureSettings.getInstance().applyLicense(null);
      }
    }
  }
}
