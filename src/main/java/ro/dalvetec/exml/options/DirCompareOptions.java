/*
 * Exposes the directory comparison filters under other names, each field referring to the very
 * same array as the matching DiffDirsOptions constant rather than to a copy. Both classes
 * therefore always list the same choices, with the default first.
 */
package ro.dalvetec.exml.options;

/**
 * The include/exclude filters of a directory comparison, as choice lists whose first element is
 * the default; the same lists as {@link DiffDirsOptions}.
 */
public final class DirCompareOptions {

  /**
   * Include files filter, default first.
   */
  public static final String[] includeFilesFilter = DiffDirsOptions.INCLUDE_FILES;
  /**
   * Include sub-directories filter, default first.
   */
  public static final String[] includeSubdirsFilter = DiffDirsOptions.INCLUDE_FOLDERS;
  /**
   * Exclude files filter, default first.
   */
  public static final String[] excludeFilesFilter = DiffDirsOptions.EXCLUDE_FILES;
  /**
   * Exclude sub-directories filter, default first.
   */
  public static final String[] excludeSubdirsFilter = DiffDirsOptions.EXCLUDE_FOLDERS;

  /**
   * No instances; the class only holds its static references.
   */
  private DirCompareOptions() {
  }
}
