package ro.dalvetec.diff.ui.copy;

import java.io.File;
import java.io.FileFilter;

import ro.dalvetec.diff.factory.DiffInfo;
import ro.dalvetec.exml.options.Options;

/**
 * Runs the directory comparisons of the Compare Directories window and keeps the statistics of
 * the last one.
 */
public class DiffEngine {

  /**
   * The counts of the differences of a comparison.
   */
  public static class DiffStatistics {
    /**
     * No differences.
     */
    public static final DiffStatistics EMPTY = new DiffStatistics(0, 0, 0);

    /**
     * The number of modified files.
     */
    public final int modifiedCount;
    /**
     * The number of entries found only on the left side.
     */
    public final int leftOnlyCount;
    /**
     * The number of entries found only on the right side.
     */
    public final int rightOnlyCount;

    /**
     * Constructor.
     *
     * @param modifiedCount The number of modified files.
     * @param leftOnlyCount The number of entries only on the left side.
     * @param rightOnlyCount The number of entries only on the right side.
     */
    public DiffStatistics(int modifiedCount, int leftOnlyCount, int rightOnlyCount) {
      this.modifiedCount = modifiedCount;
      this.leftOnlyCount = leftOnlyCount;
      this.rightOnlyCount = rightOnlyCount;
    }

    /**
     * @return The number of all the differences.
     */
    public int getTotalCount() {
      return modifiedCount + leftOnlyCount + rightOnlyCount;
    }

    @Override
    public String toString() {
      return "modified=" + modifiedCount + ", leftOnly=" + leftOnlyCount + ", rightOnly=" + rightOnlyCount;
    }
  }

  /**
   * The comparator of the running comparison.
   */
  private volatile TwoWayComparator comparator;
  /**
   * The statistics of the last comparison.
   */
  private DiffStatistics statistics = DiffStatistics.EMPTY;

  /**
   * Compares two directories with the diff options of the application.
   *
   * @param left The left directory.
   * @param right The right directory.
   * @param filter The filter of the compared entries.
   * @param mode 0 content, 1 binary, 2 timestamp.
   * @param callback Told about each compared entry, may be <code>null</code>.
   * @return The root of the result tree.
   * @throws InterruptedException If the comparison was cancelled.
   */
  public DiffNode compareDirectories(File left, File right, FileFilter filter, int mode,
      ComparisonCallback callback) throws InterruptedException {
    Object info = Options.getInstance().getObjectProperty("diff.info.v12");
    comparator = new TwoWayComparator();
    DiffNode root = comparator.compare(left, right, filter, mode, callback,
        info instanceof DiffInfo ? (DiffInfo) info : new DiffInfo());
    statistics = count(root);
    return root;
  }

  /**
   * Counts the differences of a result tree: modified files, entries only on the left, entries
   * only on the right.
   *
   * @param root The root of the tree.
   * @return The statistics.
   */
  public static DiffStatistics count(DiffNode root) {
    int[] counts = new int[3];
    count(root, counts);
    return new DiffStatistics(counts[0], counts[1], counts[2]);
  }

  private static void count(DiffNode node, int[] counts) {
    if (node.getMatchType() == DiffNode.MODIFIED) {
      counts[0]++;
    } else if (node.getMatchType() == DiffNode.ONE_SIDE) {
      counts[node.getFile(true) != null ? 1 : 2]++;
    }
    for (DiffNode child : node.getChildren()) {
      count(child, counts);
    }
  }

  /**
   * @return The statistics of the last comparison.
   */
  public DiffStatistics getStatistics() {
    return statistics;
  }

  /**
   * Cancels the running comparison.
   */
  public void reset() {
    TwoWayComparator c = comparator;
    if (c != null) {
      c.cancel();
    }
  }

  /**
   * Forgets the statistics of the last comparison.
   */
  public void clearResults() {
    statistics = DiffStatistics.EMPTY;
  }
}
