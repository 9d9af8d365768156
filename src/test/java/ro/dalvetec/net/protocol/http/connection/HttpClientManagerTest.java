/*
 * Starts a JDK HttpServer on loopback with port 0, so that a free port is picked, and sends GET
 * requests to it with clients from the HttpClientManager singleton. The first handler echoes the
 * User-Agent and sets a cookie. That cookie is then found in the store kept under "test-key", the
 * key given to both createHttpClient and createContext. The second test closes one client before
 * making another and expects the new one still to work. Each test stops the server in a finally
 * block.
 */
package ro.dalvetec.net.protocol.http.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * A client from the factory talks to a local server, sends its user agent and keeps the cookies
 * in the store of its key.
 */
public class HttpClientManagerTest {

  @Test
  public void testClientAgainstLocalServer() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      byte[] body = ("hello " + ex.getRequestHeaders().getFirst("User-Agent")).getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().add("Set-Cookie", "sid=42; Path=/");
      // The length of the echoed body is sent up front, so the client reads a fixed-length entity.
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.start();
    try {
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
      HttpClientManager manager = HttpClientManager.getInstance();
      CloseableHttpClient client = manager.createHttpClient(new HttpRedirectStrategy(), "probe/1", "test-key", null);
      // The context from createContext for the same key is what ties this request to that key's
      // cookie store.
      try (CloseableHttpResponse response = client.execute(new HttpGet(url),
          manager.createContext(null, new URL(url), null, "test-key"))) {
        assertEquals(200, response.getStatusLine().getStatusCode());
        assertEquals("hello probe/1", EntityUtils.toString(response.getEntity()));
      }
      // The Set-Cookie "sid=42" from the response is the first cookie in the store for "test-key".
      assertEquals("42", HttpClientManager.getCookieStoreProvider().getCookieStore("test-key").getCookies().get(0).getValue());
    } finally {
      server.stop(0);
    }
  }

  /**
   * Closing one client leaves the shared connection pool to the clients made after it.
   */
  @Test
  public void testClosedClientLeavesPoolToOthers() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      // A length of -1 tells HttpServer that no body follows.
      ex.sendResponseHeaders(200, -1);
      ex.close();
    });
    server.start();
    try {
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
      HttpClientManager manager = HttpClientManager.getInstance();
      // The first client is closed before the second is built. A status of 200 shows that the
      // close did not take the shared pool away from the later client.
      manager.createHttpClient(null, "first/1", "test-key", null).close();
      try (CloseableHttpClient client = manager.createHttpClient(null, "second/1", "test-key", null);
          CloseableHttpResponse response = client.execute(new HttpGet(url))) {
        assertEquals(200, response.getStatusLine().getStatusCode());
      }
    } finally {
      server.stop(0);
    }
  }
}
