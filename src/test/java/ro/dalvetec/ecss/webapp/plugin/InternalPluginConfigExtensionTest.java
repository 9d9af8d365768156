/*
 * Drives a running plugins host over HTTP to check a plugin's options page. An anonymous GET is
 * refused, and a GET to the login servlet marks the session as the administrator's. A PUT with a
 * JSON body then stores and saves an option, a GET renders it in the form, and a DELETE answers
 * with no content. Options are pointed at a file in the temporary folder, and a cookie manager
 * carries the session between requests; the earlier cookie handler is put back in the finally
 * block.
 */
package ro.dalvetec.ecss.webapp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.options.Options;

/**
 * A plugin options page, served to the administrator.
 */
public class InternalPluginConfigExtensionTest {

  /**
   * Only the administrator reaches the page; a PUT stores the options and saves them.
   */
  @Test
  public void testAdminSetsOptions(@TempDir Path dir) throws Exception {
    // Sends the options file into the temporary folder, so the existence check after the PUT looks
    // at this file.
    Options.setFixedOptionsFileName(dir.resolve("options.xml").toString());
    CookieHandler previous = CookieHandler.getDefault();
    // Keeps the session cookie set by the login servlet, so later requests belong to the same
    // session; without it the admin flag would be lost and the PUT would get 401.
    CookieHandler.setDefault(new CookieManager());
    Server server = PluginsFixture.start(dir);
    try {
      // No login has happened yet, so the session carries no admin flag and the page answers 401.
      assertEquals(401, PluginsFixture.request(server, "GET", "/plugins-dispatcher/config").getResponseCode());

      assertEquals(200, PluginsFixture.request(server, "GET", "/plugins-dispatcher/login").getResponseCode());
      HttpURLConnection put = PluginsFixture.request(server, "PUT", "/plugins-dispatcher/config");
      // The PUT and DELETE carry this header; the dispatcher test shows that a POST without it is
      // turned away with 400.
      put.setRequestProperty("X-Requested-With", "XMLHttpRequest");
      put.setDoOutput(true);
      try (OutputStream out = put.getOutputStream()) {
        out.write("{\"a\":\"1\"}".getBytes(StandardCharsets.UTF_8));
      }
      assertEquals(200, put.getResponseCode());
      assertEquals("1", Options.getInstance().getStringProperty("a"));
      assertEquals(true, Files.exists(Options.getOptionsFile().toPath()));

      HttpURLConnection get = PluginsFixture.request(server, "GET", "/plugins-dispatcher/config");
      assertEquals(200, get.getResponseCode());
      // Spaces are removed and case is folded, so "text/html; charset=UTF-8" and
      // "text/html;charset=utf-8" compare equal.
      assertEquals("text/html;charset=utf-8", get.getContentType().replace(" ", "").toLowerCase());
      // ConfigServlet builds this form from option "a", which the PUT set to "1".
      assertEquals("<form>a=1</form>", PluginsFixture.body(get));

      HttpURLConnection delete = PluginsFixture.request(server, "DELETE", "/plugins-dispatcher/config");
      delete.setRequestProperty("X-Requested-With", "XMLHttpRequest");
      assertEquals(204, delete.getResponseCode());
    } finally {
      server.stop();
      CookieHandler.setDefault(previous);
    }
  }
}
