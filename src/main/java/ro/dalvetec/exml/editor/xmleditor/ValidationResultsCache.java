/*
 * Bounded least-recently-used map from a document key to its validation problems, with every
 * method synchronized so several threads can share one cache.
 */
package ro.dalvetec.exml.editor.xmleditor;

import java.util.LinkedHashMap;
import java.util.Map;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Keeps the validation results of the most recently validated documents, so a document whose
 * content did not change is not validated again.
 */
public class ValidationResultsCache {

  private final Map<String, DocumentPositionedInfo[]> results;

  /**
   * @param maxSize The most documents kept; the least recently used is dropped first.
   */
  public ValidationResultsCache(final int maxSize) {
    // The true access-order flag makes get move an entry to the newest end, so eviction drops the
    // least recently used entry, not the oldest inserted.
    results = new LinkedHashMap<String, DocumentPositionedInfo[]>(16, 0.75f, true) {
      private static final long serialVersionUID = 1L;

      @Override
      protected boolean removeEldestEntry(Map.Entry<String, DocumentPositionedInfo[]> eldest) {
        // Checked after each insertion: with maxSize 2, putting A and B, reading A, then putting C
        // drops B; with maxSize 0 or less, nothing is ever kept.
        return size() > maxSize;
      }
    };
  }

  /**
   * @param key The document location and a digest of its content.
   * @return The results kept, or null.
   */
  public synchronized DocumentPositionedInfo[] get(String key) {
    return results.get(key);
  }

  /**
   * @param key The document location and a digest of its content.
   * @param problems The results.
   */
  public synchronized void put(String key, DocumentPositionedInfo[] problems) {
    results.put(key, problems);
  }

  /**
   * Drops all results.
   */
  public synchronized void clear() {
    results.clear();
  }
}
