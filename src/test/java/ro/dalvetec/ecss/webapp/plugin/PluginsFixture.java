package ro.dalvetec.ecss.webapp.plugin;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;

import ro.dalvetec.ecss.webapp.WebappPluginsHost;

/**
 * A plugins folder with one plugin (an echo servlet on the product's servlet API, an admin
 * servlet on javax and a static resources folder), served by the web application host.
 */
final class PluginsFixture {
  private PluginsFixture() {
  }

  /**
   * The descriptor names the nested classes by getName, which gives binary names such as
   * PluginsFixture$EchoServlet. Port 0 lets the system choose a free port, and request reads the
   * real port back from the server.
   */
  static Server start(Path dir) throws Exception {
    Path plugin = Files.createDirectories(dir.resolve("plugins/echo"));
    Files.write(plugin.resolve("plugin.xml"), ("<plugin id=\"echo\" name=\"Echo\" version=\"1.0\">\n"
        + "  <extension type=\"WebappServlet\" class=\"" + EchoServlet.class.getName() + "\"/>\n"
        + "  <extension type=\"WebappServlet\" class=\"" + AdminServlet.class.getName() + "\"/>\n"
        + "  <extension type=\"WebappServlet\" class=\"" + ConfigServlet.class.getName() + "\"/>\n"
        + "  <extension type=\"WebappServlet\" class=\"" + AdminLogin.class.getName() + "\"/>\n"
        + "  <extension type=\"WebappStaticResourcesFolder\" path=\"/my-plugin/\" location=\"web/\"/>\n"
        + "</plugin>").getBytes(StandardCharsets.UTF_8));
    // The stylesheet sits under web/css, the location mapped to /my-plugin/, so it is reached as
    // my-plugin/css/a.css.
    Path css = Files.createDirectories(plugin.resolve("web/css"));
    Files.write(css.resolve("a.css"), "p { color: red }".getBytes(StandardCharsets.UTF_8));
    return WebappPluginsHost.start(dir.resolve("plugins").toFile(), 0);
  }

  /**
   * Only opens the connection. The request goes out on the first call that needs the answer, such
   * as getResponseCode, so callers can still add headers or a body.
   */
  static HttpURLConnection request(Server server, String method, String path) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.getURI().getPort() + path)
        .openConnection();
    c.setRequestMethod(method);
    return c;
  }

  static String body(HttpURLConnection c) throws IOException {
    // HttpURLConnection.getInputStream throws for 4xx and 5xx answers, so callers read the body
    // only after a successful status.
    return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  /**
   * A plugin servlet on the product's servlet API.
   */
  public static class EchoServlet extends ro.dalvetec.ecss.extensions.api.webapp.plugin.ServletPluginExtension {
    @Override
    public String getPath() {
      // With this path, /plugins-dispatcher/echo/x reaches this servlet, and its path info still
      // holds the segment, as "/echo/x".
      return "/echo";
    }

    @Override
    public void doGet(ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletRequest req,
        ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletResponse resp) throws IOException {
      resp.setContentType("text/plain");
      // Echoes the path info, so the dispatcher test can check which part of the URL the servlet
      // receives.
      resp.getWriter().write("pong " + req.getPathInfo());
    }

    @Override
    public void doPost(ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletRequest req,
        ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletResponse resp) throws IOException {
      resp.getWriter().write("posted");
    }
  }

  /**
   * An administrator servlet on the javax servlet API.
   */
  public static class AdminServlet extends ro.dalvetec.ecss.extensions.api.webapp.plugin.WebappServletPluginExtension {
    @Override
    public String getPath() {
      return "admin";
    }

    @Override
    public boolean requiresAuthorization() {
      // The dispatcher answers 401 for this servlet until the session carries the admin flag set
      // by AdminLogin.
      return true;
    }

    @Override
    public void doGet(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse resp)
        throws IOException {
      resp.getWriter().write("admin " + req.getMethod());
    }
  }

  /**
   * A plugin options page.
   */
  public static class ConfigServlet extends InternalPluginConfigExtension {
    @Override
    public String getPath() {
      return "config";
    }

    @Override
    public String getOptionsForm() {
      // With no stored value the empty default gives "<form>a=</form>"; after the PUT of {"a":"1"}
      // it gives "<form>a=1</form>".
      return "<form>a=" + getOption("a", "") + "</form>";
    }

    @Override
    public String getOptionsJson() {
      return "{}";
    }
  }

  /**
   * Stands in for the administrator login of the web application: it marks the session as the
   * administrator's.
   */
  public static class AdminLogin extends InternalServletPluginExtension {
    @Override
    public String getPath() {
      return "login";
    }

    @Override
    public void doGet(jakarta.servlet.http.HttpServletRequest req, jakarta.servlet.http.HttpServletResponse resp) {
      // The attribute name must match the one the admin gate checks exactly, or requests after the
      // login still get 401.
      req.getSession().setAttribute("com.valtevik.webapp.isAdmin", Boolean.TRUE);
    }
  }
}
