package ro.dalvetec.exml.editor.eb.scroll;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import ro.dalvetec.exml.editor.comment.CommentChange;

/**
 * An undoable edit that delegates undo, redo and its presentation name to a
 * {@link CommentChange} instance:
 * <ul>
 *   <li>{@link #undo()} – calls {@link CommentChange#undo()}.</li>
 *   <li>{@link #redo()} – calls {@link CommentChange#redo()}.</li>
 * </ul>
 */
class SyncUndoableEdit extends AbstractUndoableEdit {
  /** Listener invoked on undo/redo. */
  private final transient CommentChange delegate;

  /**
   * Constructs a SyncUndoableEdit instance.
   * @param delegate the listener to invoke on undo/redo.
   */
  SyncUndoableEdit(CommentChange delegate) {
    this.delegate = delegate;
  }

  @Override
  public void undo() throws CannotUndoException {
    // The superclass call throws when the edit is not currently undoable, so the delegate runs
    // only after a valid state change.
    super.undo();
    delegate.undo();
  }

  @Override
  public void redo() throws CannotRedoException {
    // Same ordering as undo: the state check happens before the delegate is called.
    super.redo();
    delegate.redo();
  }

  @Override
  public String getPresentationName() {
    return delegate.getPresentationName();
  }
}
