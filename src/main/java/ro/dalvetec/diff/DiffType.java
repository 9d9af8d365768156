package ro.dalvetec.diff;

/**
 * The kind of comparison a files comparison panel is opened for.
 */
public enum DiffType {
  /**
   * Comparison started from inside the application.
   */
  COMPARE,
  /**
   * Comparison of files given from outside (the standalone Diff Files window started with file
   * arguments).
   */
  COMPARE_EXTERNAL
}
