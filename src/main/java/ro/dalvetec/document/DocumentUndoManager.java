/*
 * Extends the Swing undo manager with one step that closes an open compound edit, so the edits
 * that follow start a new undo step.
 */
package ro.dalvetec.document;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * The undo manager of a document.
 */
@SuppressWarnings("serial")
public class DocumentUndoManager extends UndoManager {

  /**
   * Prepares for an edit that must be undone on its own: an edit group still open is ended, so
   * the next edit is not added to it.
   */
  public synchronized void prepareEdit() {
    UndoableEdit last = lastEdit();
    // UndoManager offers each new edit to the last one; a CompoundEdit still in progress would
    // absorb it, while after end() it refuses and the new edit becomes its own step.
    if (last instanceof CompoundEdit && ((CompoundEdit) last).isInProgress()) {
      ((CompoundEdit) last).end();
    }
  }
}
