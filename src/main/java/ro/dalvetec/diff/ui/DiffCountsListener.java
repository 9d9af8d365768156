/*
 * Turns the copier's transfer events into changes of three counts. A pair becoming identical
 * lowers the modified count, and each left or right model event goes to the count of the opposite
 * side.
 */
package ro.dalvetec.diff.ui;

/**
 * Keeps the counts of a directory comparison (modified, left only, right only) as copies change
 * them; the same events as {@link DiffTransferListener}.
 */
public interface DiffCountsListener extends DiffTransferListener {

  /**
   * One modified entry less.
   */
  void removeFirst();

  /**
   * One left-only entry more or less.
   *
   * @param increment <code>true</code> for one more.
   */
  void updateSecond(boolean increment);

  /**
   * One right-only entry more or less.
   *
   * @param increment <code>true</code> for one more.
   */
  void updateThird(boolean increment);

  /**
   * Sets the counts.
   *
   * @param first The modified entries.
   * @param second The left-only entries.
   * @param third The right-only entries.
   */
  void reset(int first, int second, int third);

  @Override
  default void updateModels() {
    removeFirst();
  }

  /**
   * Matches DiffTransferListener, where the left model holds the right-only entries, so this
   * changes the third count and not the second.
   */
  @Override
  default void updateLeftModel(boolean increment) {
    updateThird(increment);
  }

  @Override
  default void updateRightModel(boolean increment) {
    updateSecond(increment);
  }
}
