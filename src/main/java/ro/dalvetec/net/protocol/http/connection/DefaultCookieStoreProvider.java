package ro.dalvetec.net.protocol.http.connection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * Keeps one cookie store per key (a user session, for example); the <code>null</code> key has a
 * store of its own, shared by the callers that give no key.
 */
public class DefaultCookieStoreProvider implements CookieStoreProvider {

  /**
   * The key of the shared store.
   */
  private static final String SHARED = "";

  /**
   * The stores, by key.
   */
  private final Map<String, CookieStore> stores = new ConcurrentHashMap<String, CookieStore>();

  @Override
  public CookieStore getCookieStore(String key) {
    return stores.computeIfAbsent(key != null ? key : SHARED, k -> new BasicCookieStore());
  }
}
