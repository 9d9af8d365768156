package ro.dalvetec.net.protocol.http.connection;

import org.apache.http.client.CookieStore;

/**
 * Gives the cookie store the HTTP connections use.
 */
public interface CookieStoreProvider {
  /**
   * @param key The key of the store, like the id of a user session; may be <code>null</code>.
   * @return The cookie store for that key.
   */
  CookieStore getCookieStore(String key);
}
