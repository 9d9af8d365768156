package ro.dalvetec.diff.ui.copy;

import java.io.File;
import java.io.FileFilter;

/**
 * Counts the entries of a directory tree before a comparison, so the comparison can show its
 * progress.
 */
public class DirectoryComparer {

  /**
   * Set to stop the count.
   */
  private volatile boolean cancelled;

  /**
   * Counts the files and directories under a directory, through the filter.
   *
   * @param dir The directory.
   * @param filter The filter, may be <code>null</code>.
   * @return The number of entries (the count so far if cancelled).
   */
  public int compare(File dir, FileFilter filter) {
    cancelled = false;
    return count(dir, filter);
  }

  private int count(File dir, FileFilter filter) {
    File[] children = filter != null ? dir.listFiles(filter) : dir.listFiles();
    if (children == null) {
      return 0;
    }
    int result = 0;
    for (File child : children) {
      if (cancelled) {
        break;
      }
      result++;
      if (child.isDirectory()) {
        result += count(child, filter);
      }
    }
    return result;
  }

  /**
   * Stops the running count.
   */
  public void cancel() {
    cancelled = true;
  }
}
