package ro.dalvetec.diff.processing;

import java.util.List;

import ro.dalvetec.diff.filter.DiffFilter;
import ro.dalvetec.diff.text.DiffEntry;

/**
 * Gives, for the differences of a comparison, the filter telling which finer differences a
 * refinement must not produce.
 */
public interface EntryFilter {

  /**
   * @param entries The differences being refined.
   * @return The filter.
   */
  DiffFilter createFilter(List<DiffEntry> entries);
}
