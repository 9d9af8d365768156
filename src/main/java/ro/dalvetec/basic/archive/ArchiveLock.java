/*
 * Holds the one lock object that every archive operation holds, so that mounting, writing and
 * unmounting are serialized on it.
 */
package ro.dalvetec.basic.archive;

/**
 * The lock every archive operation holds, so mounting, writing and unmounting do not interleave.
 */
public final class ArchiveLock {

  /**
   * Created eagerly when the class is loaded; the private constructor prevents any second
   * instance.
   */
  private static final ArchiveLock instance = new ArchiveLock();

  private ArchiveLock() {
  }

  /**
   * @return The lock.
   */
  public static ArchiveLock getInstance() {
    return instance;
  }
}
