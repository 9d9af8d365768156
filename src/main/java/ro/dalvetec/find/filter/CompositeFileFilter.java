/*
 * Thin subclass that passes the filter array straight to the filters package's CompositeFileFilter
 * and adds no behavior of its own.
 */
package ro.dalvetec.find.filter;

import java.io.FileFilter;

/**
 * The filter panel's combined filter; the same filter as
 * {@link ro.dalvetec.find.filters.CompositeFileFilter}.
 */
public class CompositeFileFilter extends ro.dalvetec.find.filters.CompositeFileFilter {

  /**
   * Constructor.
   *
   * @param filters The filters, some possibly <code>null</code>.
   */
  public CompositeFileFilter(FileFilter[] filters) {
    super(filters);
  }
}
