/*
 * Hands out cookie stores per key from a map guarded by the instance lock, so concurrent requests
 * with the same key get the same store.
 */
package ro.dalvetec.ecss.webapp.plugin;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

import ro.dalvetec.net.protocol.http.connection.CookieStoreProvider;

/**
 * Cookie stores for the web application: each key (a user session) has a store of its own, so
 * the cookies of one user never reach the connections of another; a <code>null</code> key gets a
 * new store that nobody shares.
 */
public class WebappCookieStoreProvider implements CookieStoreProvider {
  /**
   * The stores, by key.
   */
  private final Map<String, CookieStore> stores = new HashMap<String, CookieStore>();

  @Override
  public synchronized CookieStore getCookieStore(String key) {
    if (key == null) {
      // Not stored, so each call with a null key gets a different empty store.
      return new BasicCookieStore();
    }
    return stores.computeIfAbsent(key, k -> new BasicCookieStore());
  }
}
