package ro.dalvetec.find.filter;

import ro.dalvetec.find.filters.IncludeDirsFilter;

/**
 * Include-folders filter of the filter panel; the same filter as {@link IncludeDirsFilter}.
 */
public class XPathFileFilter extends IncludeDirsFilter {

  /**
   * Constructor.
   */
  public XPathFileFilter(String pattern) {
    super(pattern);
  }
}
