/*
 * Adds nothing to ExcludeDirsFilter: the pattern string goes unchanged to it, which rejects
 * matching directories.
 */
package ro.dalvetec.find.filter;

import ro.dalvetec.find.filters.ExcludeDirsFilter;

/**
 * Exclude-folders filter of the filter panel; the same filter as {@link ExcludeDirsFilter}.
 */
public class ExcludeFileFilter extends ExcludeDirsFilter {

  /**
   * Constructor.
   */
  public ExcludeFileFilter(String pattern) {
    super(pattern);
  }
}
