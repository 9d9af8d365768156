/*
 * Caches element filters in a map keyed by the text of a ditavalref stack, so nodes under the same
 * stack reuse one filter. Every method synchronizes on the cache, so gets, puts and clears from
 * several threads do not interleave.
 */
package ro.dalvetec.ecss.dita;

import java.util.HashMap;
import java.util.Map;

import ro.dalvetec.ecss.dita.map.checker.condition.ElementFilter;

/**
 * The element filters built for a document, by the text of the ditavalref stack they were built
 * for, so nodes under the same references share one filter.
 */
public class ElementFilterCache {

  private final Map<String, ElementFilter> filters = new HashMap<>();

  /**
   * @param stackKey The text of a ditavalref stack.
   * @return The filter built for it, or null.
   */
  public synchronized ElementFilter get(String stackKey) {
    return filters.get(stackKey);
  }

  /**
   * @param stackKey The text of a ditavalref stack.
   * @param filter The filter built for it, may be null.
   */
  public synchronized void put(String stackKey, ElementFilter filter) {
    // A null filter is stored like any other value, so get then returns null just as it does for
    // an unknown key.
    filters.put(stackKey, filter);
  }

  /**
   * Drops all the filters.
   */
  public synchronized void clear() {
    filters.clear();
  }
}
