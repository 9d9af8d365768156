package ro.dalvetec.ecss.webapp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.plugin.PluginManager;

/**
 * The static resources of the plugins, served in the servlet container.
 */
public class WebappPluginStaticResourcesTest {

  /**
   * Opens a connection to the server's actual port; nothing is sent until the response is read.
   */
  private static HttpURLConnection get(Server server, String path) throws Exception {
    return (HttpURLConnection) new URL("http://localhost:" + server.getURI().getPort() + path).openConnection();
  }

  /**
   * A file of the plugin's folder is served with its type and the default policy; unknown
   * plugins and missing file paths are bad requests.
   */
  @Test
  public void testServeResource(@TempDir Path dir) throws Exception {
    Path plugin = Files.createDirectories(dir.resolve("plugins/demo"));
    Files.write(plugin.resolve("plugin.xml"), ("<plugin id=\"demo\" name=\"Demo\" version=\"1.0\">"
        + "<extension type=\"WebappStaticResourcesFolder\" path=\"/my-plugin/\" location=\"web/\"/></plugin>")
        .getBytes(StandardCharsets.UTF_8));
    Files.write(Files.createDirectories(plugin.resolve("web/css")).resolve("a.css"),
        "p { color: red }".getBytes(StandardCharsets.UTF_8));
    PluginManager.instance = null;
    PluginManager.setPluginsDir(dir.resolve("plugins").toString());
    // Port 0 lets the system choose a free port, which get reads back from getURI.
    Server server = new Server(0);
    ServletContextHandler context = new ServletContextHandler();
    context.addServlet(new ServletHolder(new WebappPluginStaticResources()), "/plugin-resources/*");
    server.setHandler(context);
    server.start();
    try {
      // After the servlet mapping the path is my-plugin/css/a.css: "my-plugin" matches the
      // declared path /my-plugin/, and css/a.css is looked up under the location web/.
      HttpURLConnection css = get(server, "/plugin-resources/my-plugin/css/a.css");
      assertEquals(200, css.getResponseCode());
      assertEquals("text/css", css.getContentType());
      // Even a stylesheet gets the default policy header.
      assertEquals("default-src 'self';", css.getHeaderField("Content-Security-Policy"));
      assertEquals("p { color: red }", new String(css.getInputStream().readAllBytes(), StandardCharsets.UTF_8));

      // "unknown" matches no declared path, and the servlet answers 400, not 404.
      assertEquals(400, get(server, "/plugin-resources/unknown/a.css").getResponseCode());
      // A folder segment with no file path after it is also a bad request.
      assertEquals(400, get(server, "/plugin-resources/my-plugin").getResponseCode());
    } finally {
      server.stop();
      PluginManager.instance = null;
      PluginManager.setPluginsDir(null);
    }
  }
}
