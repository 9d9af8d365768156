/*
 * Holds named values for one editing session in a concurrent map, so threads can set and read them
 * without extra locking. A null value never gets stored: setting null removes the name instead.
 */
package ro.dalvetec.ecss.extensions.api.access;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;

/**
 * Attributes kept for the length of one editing session.
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public class EditingSessionContext {
  /**
   * The attributes, by name.
   */
  private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

  /**
   * @param name The attribute name.
   * @param value The value; <code>null</code> removes the attribute.
   */
  public void setAttribute(String name, Object value) {
    // ConcurrentHashMap rejects null values, so a null is turned into a removal rather than a put.
    if (value == null) {
      attributes.remove(name);
    } else {
      attributes.put(name, value);
    }
  }

  /**
   * @param name The attribute name.
   * @return The value, or <code>null</code>.
   */
  public Object getAttribute(String name) {
    // Null comes back both for names never set and for names last set to null.
    return attributes.get(name);
  }
}
