package ro.dalvetec.ecss.extensions.api.webapp;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * Keeps values for the users' sessions of the web application, by session id and key.
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public interface SessionStore {
  /**
   * @param sessionId The session id.
   * @param key The key.
   * @param value The value.
   */
  void put(String sessionId, String key, Object value);

  /**
   * @param sessionId The session id.
   * @param key The key.
   * @return The value, or <code>null</code>.
   */
  <T> T get(String sessionId, String key);

  /**
   * @param sessionId The session id.
   * @param key The key.
   */
  void remove(String sessionId, String key);
}
