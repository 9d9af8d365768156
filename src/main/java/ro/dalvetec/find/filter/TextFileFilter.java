package ro.dalvetec.find.filter;

import ro.dalvetec.find.filters.IncludeFilesFilter;

/**
 * Include-files filter of the filter panel (the name patterns of the files to compare); the same filter as {@link IncludeFilesFilter}.
 */
public class TextFileFilter extends IncludeFilesFilter {

  /**
   * Constructor.
   */
  public TextFileFilter(String pattern, boolean caseSensitive) {
    super(pattern, caseSensitive);
  }
}
