/*
 * Runs the web author's document factory against a real embedded server. A plugin directory
 * declares DocServlet, the host serves it under the plugins dispatcher, and models are created
 * from URLs that point at it, the way documents come from a CMS. The factory changes process-wide
 * state, so the first test saves the system properties and, in finally, disposes the factory,
 * stops the server and resets each static it touched. The second test starts another JVM with the
 * sandbox agent, running this class's main, and reads the lines main prints.
 */
package ro.dalvetec.ecss.extensions.api.webapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.basic.statics.StaticComponentsRegistry;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.ServletPluginExtension;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletRequest;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletResponse;
import ro.dalvetec.ecss.webapp.AuthorDocumentModelImpl;
import ro.dalvetec.ecss.webapp.AuthorModelInitializationException;
import ro.dalvetec.ecss.webapp.WebappPluginsHost;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.ComponentsValidatorProvider;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.plugin.PluginManager;
import ro.dalvetec.security.SecurityChecker;

/**
 * The editing-model factory of the web author, in the web application host: documents are read
 * from a plugin servlet of the host, as from a CMS.
 */
public class WebappAuthorDocumentFactoryTest {

  /**
   * Serves a topic; one whose name starts with "ro-" is marked read-only by the CMS.
   */
  public static class DocServlet extends ServletPluginExtension {
    @Override
    public String getPath() {
      // "docs" is the segment after /plugins-dispatcher/ in the URLs the test builds.
      return "docs";
    }

    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
      // The path info holds the part after the servlet path, which is how t.dita and ro-t.dita are
      // told apart.
      if (req.getPathInfo().contains("ro-")) {
        // The read-only flag and its reason travel as response headers, and the test checks that
        // the model picks up both.
        resp.setHeader("oxygen_read_only", "true");
        resp.setHeader("oxygen_read_only_reason", "Checked out by Ann");
      }
      resp.setContentType("application/xml");
      resp.getWriter().write("<topic id=\"t\"><title>T</title></topic>");
    }
  }

  @Test
  public void modelsOfDocumentsReadFromTheHost(@TempDir Path dir) throws Exception {
    // The plugin gets its own folder under plugins, with a descriptor that names this test's
    // servlet class.
    Path plugin = Files.createDirectories(dir.resolve("plugins/docs"));
    Files.write(plugin.resolve("plugin.xml"), ("<plugin id=\"docs\" name=\"Docs\" version=\"1.0\">"
        + "<extension type=\"WebappServlet\" class=\"" + DocServlet.class.getName() + "\"/></plugin>")
        .getBytes(StandardCharsets.UTF_8));
    // Port 0 lets the system pick a free port; the real port is read back from server.getURI().
    Server server = WebappPluginsHost.start(dir.resolve("plugins").toFile(), 0);
    // The factory sets up the whole JVM as a web application; it is put back afterwards.
    Properties properties = (Properties) System.getProperties().clone();
    try {
      // Options and plugins both come from the temporary directory.
      WebappAuthorDocumentFactory.setOptions(dir.toFile(), dir.resolve("options").toString());
      WebappAuthorDocumentFactory.setPlugins(dir.resolve("plugins").toFile(), null);
      String base = "http://localhost:" + server.getURI().getPort() + "/plugins-dispatcher/docs/";
      // One session map is shared by all three calls.
      Map<String, Object> session = new HashMap<>();

      AuthorDocumentModel model = WebappAuthorDocumentFactory.createAuthorDocumentInfo(base + "t.dita", session);
      assertEquals("topic", model.getAuthorAccess().getDocumentController().getAuthorDocumentNode()
          .getRootElement().getName());
      // t.dita is served without the read-only headers.
      assertFalse(((AuthorDocumentModelImpl) model).isReadOnly());

      AuthorDocumentModelImpl readOnly = (AuthorDocumentModelImpl) WebappAuthorDocumentFactory
          .createAuthorDocumentInfo(base + "ro-t.dita", session);
      assertTrue(readOnly.isReadOnly());
      // The reason's message is the value of the reason header.
      assertEquals("Checked out by Ann", readOnly.getReadOnlyReason().getMessage());

      // A topic has no DITA map model.
      assertThrows(AuthorModelInitializationException.class,
          () -> WebappAuthorDocumentFactory.createDITAMapDocumentInfo(base + "t.dita", session));
    } finally {
      // The factory is disposed before the server it reads from is stopped, and the statics it set
      // are reset afterwards, so later tests start from the default state.
      WebappAuthorDocumentFactory.dispose();
      server.stop();
      System.setProperties(properties);
      Application.setInstance(null);
      SecurityChecker.setInstance(null);
      ComponentsValidatorProvider.setEnabled(false);
      StaticComponentsRegistry.reopen();
      Options.setFixedOptionsFileName(null);
      PluginManager.instance = null;
      PluginManager.setPluginsDir(null);
    }
  }

  /**
   * Under the sandbox agent, init installs the sandbox and still completes; code the sandbox runs
   * restricted may not set system properties.
   */
  @Test
  public void initCompletesUnderTheSandbox(@TempDir Path dir) throws Exception {
    // The helper gets the temporary directory and this class's name; its returned output is
    // searched for main's lines and is also passed as each assertion's message, so a failure shows
    // it.
    String output = ro.dalvetec.security.agent.SandboxAgentTest.runWithAgent(dir,
        WebappAuthorDocumentFactoryTest.class.getName());
    assertTrue(output.contains("init: complete, sandbox on"), output);
    assertTrue(output.contains("untrusted set: Untrusted code may not set the system property t.x"), output);
  }

  /**
   * Runs in the JVM started with the agent.
   */
  public static void main(String[] args) throws Exception {
    try {
      // A RuntimeException from init is printed rather than thrown, so the parent's check reports
      // it through the output.
      WebappAuthorDocumentFactory.init();
      // Prints "on" unless the installer reports security as disabled.
      System.out.println("init: complete, sandbox "
          + (ro.dalvetec.security.manager.SandboxSecurityManagerInstaller.isSecurityDisabled() ? "off" : "on"));
    } catch (RuntimeException e) {
      System.out.println("init: " + e);
    }
    try {
      // The permission mask is passed as given, and the setProperty call inside it has to be
      // refused.
      ro.dalvetec.security.Sandbox.runWithPerms(2L | 128L,
          (java.security.PrivilegedExceptionAction<Object>) () -> System.setProperty("t.x", "y"));
      System.out.println("untrusted set: allowed");
    } catch (ro.dalvetec.security.AccessControlException e) {
      // The refusal message is printed for the parent to match.
      System.out.println("untrusted set: " + e.getMessage());
    }
    // Ends the child JVM at once, whatever threads are still running.
    System.exit(0);
  }
}
