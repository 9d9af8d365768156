/*
 * Holds an allow-list of option keys, each with an optional value class, built from rows given to
 * the constructor. isSupported(key) checks only the key, while isSupported(key, value) also checks
 * the value against the key's class when one is given. A null table supports every key.
 */
package ro.dalvetec.options;

import java.util.HashMap;
import java.util.Map;

/**
 * The option keys an options file may hold, with the type of each value.
 */
public class SupportedProperties {
  /**
   * The value types, by key; <code>null</code> when every key is supported.
   */
  private final Map<String, Class<?>> types;

  /**
   * Constructor.
   *
   * @param knownTypes Rows of a key and the class of its value, <code>null</code> for all keys.
   */
  public SupportedProperties(Object[][] knownTypes) {
    if (knownTypes == null) {
      types = null;
    } else {
      types = new HashMap<String, Class<?>>();
      for (Object[] row : knownTypes) {
        // Rows that are null or empty, or whose first element is not a String, are skipped.
        if (row != null && row.length > 0 && row[0] instanceof String) {
          // If a row has no second element, or that element is not a Class, the key is registered
          // with no type and any value passes.
          types.put((String) row[0], row.length > 1 && row[1] instanceof Class ? (Class<?>) row[1] : null);
        }
      }
    }
  }

  /**
   * @param key An option key.
   * @return <code>true</code> if the key may be stored.
   */
  public boolean isSupported(String key) {
    return types == null || types.containsKey(key);
  }

  /**
   * @param key   An option key.
   * @param value A value.
   * @return <code>true</code> if the key may be stored with the value.
   */
  public boolean isSupported(String key, Object value) {
    if (!isSupported(key)) {
      return false;
    }
    Class<?> type = types != null ? types.get(key) : null;
    // Example: for the row {"width", Integer.class}, the value 5 passes, the string "5" fails, and
    // null passes.
    return type == null || value == null || type.isInstance(value);
  }
}
