package ro.dalvetec.diff.ui.copy;

/**
 * The comparison modes of the directory comparators.
 */
public interface DiffComparator {
  /**
   * Files are compared by content, ignoring the differences the diff options ignore.
   */
  int CONTENT_MODE = 0;
  /**
   * Files are compared byte by byte.
   */
  int BINARY_MODE = 1;
  /**
   * Files are compared by size and last modification time.
   */
  int TIMESTAMP_MODE = 2;
}
