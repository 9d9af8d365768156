/*
 * Stand-in for the SharePoint and WebDAV clients, which are not rebuilt here (outside servers):
 * gives the HTTP client of the web service clients.
 */
package ro.dalvetec.net.protocol.http.abstraction;

/**
 * Gives the HTTP client.
 */
public class HttpClientFactory {
  /** @return The HTTP client; the stand-in clients need none. */
  public static Object getHttpClient() {
    return null;
  }
}
