/*
 * Combines file filters with a logical AND: the first filter that rejects stops the loop, so later
 * filters are not asked, and an empty array accepts everything.
 */
package ro.dalvetec.find.filters;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts a file when every one of its filters accepts it; <code>null</code> slots are skipped.
 */
public class CompositeFileFilter implements FileFilter {

  private final FileFilter[] filters;

  /**
   * Constructor.
   *
   * @param filters The filters, some possibly <code>null</code>.
   */
  public CompositeFileFilter(FileFilter[] filters) {
    this.filters = filters;
  }

  @Override
  public boolean accept(File file) {
    for (FileFilter filter : filters) {
      if (filter != null && !filter.accept(file)) {
        return false;
      }
    }
    return true;
  }
}
