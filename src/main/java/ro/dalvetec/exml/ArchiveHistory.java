/*
 * Keeps archive locations in most-recent-first order with each location held once; every method
 * locks the same instance, so adds, reads and clears from several threads do not interleave.
 */
package ro.dalvetec.exml;

import java.util.ArrayList;
import java.util.List;

/**
 * The archives opened lately in the archive browser, the latest first.
 */
public class ArchiveHistory {

  /**
   * The archive locations.
   */
  private final List<String> entries = new ArrayList<String>();

  /**
   * Puts an archive first in the history.
   *
   * @param location The archive location.
   */
  public synchronized void addEntry(String location) {
    // Removing first keeps each location once: adding the third entry again moves it to the front.
    entries.remove(location);
    entries.add(0, location);
  }

  /**
   * @return The archive locations, the latest first.
   */
  public synchronized List<String> getHistoryEntries() {
    // A copy, so callers can iterate or change it without holding the lock.
    return new ArrayList<String>(entries);
  }

  /**
   * Forgets all the archives.
   */
  public synchronized void clearHistory() {
    entries.clear();
  }
}
