package ro.dalvetec.diff.merge.api;

import java.util.List;

import ro.dalvetec.diff.api.Difference;

/**
 * The differences still to merge.
 */
public interface DiffModel {

  /**
   * @return The differences, in document order.
   */
  List<Difference> getDiffs();

  /**
   * @param diffs Differences merged (or made obsolete) that leave the model.
   */
  void removeDiffs(List<Difference> diffs);

  /**
   * @return <code>true</code> if the difference is still in the model.
   */
  boolean contains(Difference diff);
}
