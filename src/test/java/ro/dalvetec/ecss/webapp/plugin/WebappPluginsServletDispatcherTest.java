/*
 * Starts the fixture host and checks the dispatcher over HTTP. A GET is routed by its first path
 * segment, and an unknown segment gives 404. A POST without the X-Requested-With header gives 400,
 * and with the header it reaches the servlet. The admin servlet answers 401 until a GET to the
 * login servlet marks the session. A default cookie manager keeps that session across requests,
 * and the earlier handler is put back at the end.
 */
package ro.dalvetec.ecss.webapp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plugin servlet dispatcher in the servlet container.
 */
public class WebappPluginsServletDispatcherTest {

  /**
   * Requests reach the plugin servlet under the first path segment; the CSRF and admin gates hold,
   * and an administrator's session passes the admin gate.
   */
  @Test
  public void testDispatchAndGates(@TempDir Path dir) throws Exception {
    CookieHandler previous = CookieHandler.getDefault();
    CookieHandler.setDefault(new CookieManager());
    Server server = PluginsFixture.start(dir);
    try {
      HttpURLConnection get = PluginsFixture.request(server, "GET", "/plugins-dispatcher/echo/x");
      assertEquals(200, get.getResponseCode());
      // "echo" selects EchoServlet, whose path info keeps the segment: "/echo/x".
      assertEquals("pong /echo/x", PluginsFixture.body(get));

      assertEquals(404, PluginsFixture.request(server, "GET", "/plugins-dispatcher/nope").getResponseCode());

      // Without the header the POST is turned away before EchoServlet runs.
      assertEquals(400, PluginsFixture.request(server, "POST", "/plugins-dispatcher/echo").getResponseCode());
      HttpURLConnection post = PluginsFixture.request(server, "POST", "/plugins-dispatcher/echo");
      post.setRequestProperty("X-Requested-With", "XMLHttpRequest");
      assertEquals(200, post.getResponseCode());
      assertEquals("posted", PluginsFixture.body(post));

      assertEquals(401, PluginsFixture.request(server, "GET", "/plugins-dispatcher/admin").getResponseCode());
      // The login answer sets a session cookie, which the cookie manager sends with the next
      // request, so that request passes the admin gate.
      assertEquals(200, PluginsFixture.request(server, "GET", "/plugins-dispatcher/login").getResponseCode());
      HttpURLConnection admin = PluginsFixture.request(server, "GET", "/plugins-dispatcher/admin");
      assertEquals(200, admin.getResponseCode());
      assertEquals("admin GET", PluginsFixture.body(admin));
      // The admin servlet's answer is marked as not to be cached.
      assertEquals("no-cache, no-store, must-revalidate", admin.getHeaderField("Cache-Control"));
    } finally {
      server.stop();
      CookieHandler.setDefault(previous);
    }
  }
}
