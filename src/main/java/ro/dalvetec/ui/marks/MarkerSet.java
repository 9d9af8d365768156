/*
 * Holds one document's marker offsets as a sorted list without duplicates; every method locks the
 * set, and getOffsets returns a copy.
 */
package ro.dalvetec.ui.marks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The markers (bookmarks) set in one document: offsets kept in increasing order.
 */
public class MarkerSet {

  /** The offsets, in increasing order. */
  private final List<Integer> offsets = new ArrayList<>();

  /**
   * Sets a marker.
   *
   * @param offset The offset.
   */
  public synchronized void add(int offset) {
    // When absent, binarySearch returns -(insertion point) - 1. Example: [3, 8] and 5 give -2, so
    // 5 goes in at 1, making [3, 5, 8].
    int index = Collections.binarySearch(offsets, offset);
    if (index < 0) {
      offsets.add(-index - 1, offset);
    }
  }

  /**
   * Removes a marker.
   *
   * @param offset The offset.
   */
  public synchronized void remove(int offset) {
    // Boxing selects remove(Object), so the value is removed, not the element at that index; an
    // absent offset changes nothing.
    offsets.remove(Integer.valueOf(offset));
  }

  /**
   * @return The offsets of the markers, in increasing order.
   */
  public synchronized int[] getOffsets() {
    int[] result = new int[offsets.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = offsets.get(i);
    }
    return result;
  }

  /**
   * Removes every marker.
   */
  public synchronized void clear() {
    offsets.clear();
  }
}
