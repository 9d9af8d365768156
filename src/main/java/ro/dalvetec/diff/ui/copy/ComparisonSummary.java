package ro.dalvetec.diff.ui.copy;

/**
 * The summary of a loaded comparison report; its statistics are the ones of
 * {@link DiffEngine.DiffStatistics}.
 */
public final class ComparisonSummary {

  private ComparisonSummary() {
  }

  /**
   * The counts of the differences of a report.
   */
  public static class DiffStatistics extends DiffEngine.DiffStatistics {
    /**
     * Constructor.
     *
     * @param modifiedCount The number of modified files.
     * @param leftOnlyCount The number of entries only on the left side.
     * @param rightOnlyCount The number of entries only on the right side.
     */
    public DiffStatistics(int modifiedCount, int leftOnlyCount, int rightOnlyCount) {
      super(modifiedCount, leftOnlyCount, rightOnlyCount);
    }
  }
}
