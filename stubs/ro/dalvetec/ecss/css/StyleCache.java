/*
 * Stand-in for the Author (CSS) rendering engine (kind 2), which is not rebuilt here: caches the computed styles.
 */
package ro.dalvetec.ecss.css;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches computed styles by key.
 */
public class StyleCache {

  /** The cached styles. */
  private final Map<Object, Styles> cache = new HashMap<>();

  /**
   * @param key A key.
   * @return The cached styles, <code>null</code> if none.
   */
  public Styles get(Object key) {
    return cache.get(key);
  }

  /**
   * @param key A key.
   * @param styles The styles.
   */
  public void put(Object key, Styles styles) {
    cache.put(key, styles);
  }
}
