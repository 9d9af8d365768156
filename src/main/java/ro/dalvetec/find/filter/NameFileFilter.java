/*
 * Adds nothing to ExcludeFilesFilter; the pattern string goes unchanged to it, which rejects files
 * with matching names.
 */
package ro.dalvetec.find.filter;

import ro.dalvetec.find.filters.ExcludeFilesFilter;

/**
 * Exclude-files filter of the filter panel; the same filter as {@link ExcludeFilesFilter}.
 */
public class NameFileFilter extends ExcludeFilesFilter {

  /**
   * Constructor.
   */
  public NameFileFilter(String pattern) {
    super(pattern);
  }
}
