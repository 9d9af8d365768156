package ro.dalvetec.diff.ui;

/**
 * Told by the copier when a copy between the compared directories changes the result: a modified
 * pair became identical, or an entry now exists (or no longer exists) on a side.
 */
public interface DiffTransferListener {

  /**
   * A modified pair became identical.
   */
  void updateModels();

  /**
   * The number of entries found only on the right side changes (the copy was made from the left
   * side when an entry is removed).
   *
   * @param increment <code>true</code> for one more, <code>false</code> for one less.
   */
  void updateLeftModel(boolean increment);

  /**
   * The number of entries found only on the left side changes.
   *
   * @param increment <code>true</code> for one more, <code>false</code> for one less.
   */
  void updateRightModel(boolean increment);
}
