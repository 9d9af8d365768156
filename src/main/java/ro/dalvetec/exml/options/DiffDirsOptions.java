/*
 * Holds the choice lists of the four Compare Directories filter fields, each default at index 0,
 * with an empty filter as the default of both exclude lists. DirCompareOptions points at these
 * same array objects, so a change to an element shows in both classes.
 */
package ro.dalvetec.exml.options;

/**
 * The filter choices offered by the Compare Directories filter fields; the first choice of each
 * list is the default value.
 */
public final class DiffDirsOptions {

  /**
   * Include files filter choices.
   */
  public static final String[] INCLUDE_FILES = {"*", "*.xml", "*.xml,*.xsl,*.xsd,*.dtd", "*.json,*.yaml"};
  /**
   * Include folders filter choices.
   */
  public static final String[] INCLUDE_FOLDERS = {"*"};
  /**
   * Exclude files filter choices.
   */
  public static final String[] EXCLUDE_FILES = {"", "*.bak,*.tmp", "*.jpg,*.png,*.gif"};
  /**
   * Exclude folders filter choices.
   */
  public static final String[] EXCLUDE_FOLDERS = {"", ".svn,_svn,.git", "target,build"};

  /**
   * Private, so the class only serves its static lists.
   */
  private DiffDirsOptions() {
  }
}
