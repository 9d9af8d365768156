/*
 * Maps a document key to its MarkerSet and creates an empty set the first time a key is requested.
 * Both methods lock the manager, so concurrent callers asking for one key get the same set.
 */
package ro.dalvetec.ui.marks;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the marker sets of the documents open, by document key (usually its URL).
 */
public class MarkerManager {

  /** The sets, by document key. */
  private final Map<String, MarkerSet> sets = new HashMap<>();

  /**
   * @param documentKey The document key.
   * @return The markers of the document, created when it has none yet.
   */
  public synchronized MarkerSet getMarkerSet(String documentKey) {
    return sets.computeIfAbsent(documentKey, k -> new MarkerSet());
  }

  /**
   * Forgets the markers of a closed document.
   *
   * @param documentKey The document key.
   */
  public synchronized void removeMarkerSet(String documentKey) {
    sets.remove(documentKey);
  }
}
