/*
 * Helpers for merges made by copying differences from one side to the other. shouldCopy reports
 * whether a difference is still in the model. processPromises nulls out promises whose difference
 * another promise already copies.
 */
package ro.dalvetec.diff.ui.files.model;

import java.util.Map;

import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.merge.api.DiffModel;
import ro.dalvetec.diff.merge.api.MergeController;

/**
 * Helpers of the merges made by copying differences.
 */
public final class MergeUtil {

  private MergeUtil() {
  }

  /**
   * @return <code>true</code> if the difference is still to be copied (no earlier copy covered
   *         it).
   */
  public static boolean shouldCopy(DiffModel model, Difference diff) {
    // A difference removed from the model after an earlier copy is reported as not to be copied.
    return model.contains(diff);
  }

  /**
   * Drops the promises whose differences another promise already covers, so no content is
   * copied twice.
   *
   * @param promises The promises by the difference they were made for.
   */
  public static void processPromises(Map<Difference, MergeController.Promise> promises) {
    // Each entry is checked against every other entry; the values are changed in place through
    // Map.Entry.setValue.
    for (Map.Entry<Difference, MergeController.Promise> e : promises.entrySet()) {
      for (Map.Entry<Difference, MergeController.Promise> other : promises.entrySet()) {
        // A promise is dropped when another live promise, made for a different difference, lists
        // this entry's difference among its copiedDiffs. Because nulled promises are skipped, a
        // promise that has already been dropped cannot cause others to be dropped, so the result
        // depends on the map's iteration order.
        if (other != e && other.getValue() != null && e.getValue() != null
            && other.getValue().copiedDiffs.contains(e.getKey()) && !other.getKey().equals(e.getKey())) {
          e.setValue(null);
          break;
        }
      }
    }
  }
}
