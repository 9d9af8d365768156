package ro.dalvetec.diff.processing;

import java.util.List;

import ro.dalvetec.diff.DiffContainer;
import ro.dalvetec.diff.text.DiffEntry;

/**
 * Changes the differences found by an algorithm before they are shown (joins, splits, drops).
 */
public interface PostProcessor {

  /**
   * @param entries The differences.
   * @param left The left text.
   * @param right The right text.
   * @return The processed differences.
   */
  List<DiffEntry> process(List<DiffEntry> entries, DiffContainer left, DiffContainer right);
}
