/*
 * Singleton set of the archive entry files currently being read, guarded by the instance's
 * monitor. Being a set, it counts nothing: acquiring a file twice and releasing it once removes
 * it.
 */
package ro.dalvetec.exml.zip;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The archive entries in use: an entry is held while it is read and released after, so its archive
 * can be closed when no entry of it is in use.
 */
public class ArchiveEntryCache {

  /**
   * The instance.
   */
  private static final ArchiveEntryCache INSTANCE = new ArchiveEntryCache();

  /**
   * The entries in use.
   */
  private final Set<File> inUse = new HashSet<File>();

  /**
   * Private constructor.
   */
  private ArchiveEntryCache() {
  }

  /**
   * @return The instance.
   */
  public static ArchiveEntryCache getInstance() {
    return INSTANCE;
  }

  /**
   * @param entry An entry being read.
   */
  public synchronized void acquire(File entry) {
    // Adding a file already present changes nothing.
    inUse.add(entry);
  }

  /**
   * @param entry An entry no longer read.
   */
  public synchronized void release(File entry) {
    inUse.remove(entry);
  }
}
