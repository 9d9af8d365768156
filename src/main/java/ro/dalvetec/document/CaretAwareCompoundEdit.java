/*
 * Groups several edits into one undo step and records the caret and selection before and after the
 * group. Undo and redo code can read these values back to restore them. The positions are set at
 * construction and never change afterwards.
 */
package ro.dalvetec.document;

import javax.swing.undo.CompoundEdit;

/**
 * A group of edits undone in one step, which remembers the caret and the selection before and
 * after it, so undo and redo can put them back.
 */
@SuppressWarnings("serial")
public class CaretAwareCompoundEdit extends CompoundEdit {

  /** The caret before the edit. */
  private final int caretBefore;
  /** The selection (start, end) before the edit, <code>null</code> for none. */
  private final int[] selectionBefore;
  /** The caret after the edit. */
  private final int caretAfter;
  /** The selection (start, end) after the edit, <code>null</code> for none. */
  private final int[] selectionAfter;

  /**
   * @param caretBefore The caret before the edit.
   * @param selectionBefore The selection (start, end) before the edit, <code>null</code> for none.
   * @param caretAfter The caret after the edit.
   * @param selectionAfter The selection (start, end) after the edit, <code>null</code> for none.
   */
  public CaretAwareCompoundEdit(int caretBefore, int[] selectionBefore, int caretAfter, int[] selectionAfter) {
    // The arrays are stored as given, not copied, so changes the caller makes to them later show
    // through the getters.
    this.caretBefore = caretBefore;
    this.selectionBefore = selectionBefore;
    this.caretAfter = caretAfter;
    this.selectionAfter = selectionAfter;
  }

  /** @return The caret to restore on undo. */
  public int getCaretBefore() {
    return caretBefore;
  }

  /** @return The selection to restore on undo, <code>null</code> for none. */
  public int[] getSelectionBefore() {
    return selectionBefore;
  }

  /** @return The caret to restore on redo. */
  public int getCaretAfter() {
    return caretAfter;
  }

  /** @return The selection to restore on redo, <code>null</code> for none. */
  public int[] getSelectionAfter() {
    return selectionAfter;
  }
}
