package ro.dalvetec.diff.ui.copy;

/**
 * Told about each entry a directory comparison visits (used to show progress).
 */
public interface ComparisonCallback {
  /**
   * Called for every compared entry.
   */
  void onEntry();
}
