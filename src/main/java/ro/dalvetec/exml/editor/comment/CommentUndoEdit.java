package ro.dalvetec.exml.editor.comment;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable {@link AbstractUndoableEdit} that represents an insertion or
 * removal of a comment thread.
 */
public class CommentUndoEdit extends AbstractUndoableEdit {

  /**
   * The comment model
   */
  private final transient CommentManager model;

  /**
   * The comment thread that matches a model mutation.
   */
  private final transient CommentManager.CommentSnapshot thread;

  /**
   * {@code true} iff this edit represents a new comment, {@code false} iff it
   * represents the removal of an existing comment.
   */
  private final boolean isInsertion;

  /**
   * Create a new instance.
   */
  private CommentUndoEdit(CommentManager model, CommentManager.CommentSnapshot thread, boolean isInsertion) {
    this.model = model;
    this.thread = thread;
    this.isInsertion = isInsertion;
  }

  /**
   * Create a new insertion edit for a thread.
   */
  public static CommentUndoEdit insertion(CommentManager model, CommentManager.CommentSnapshot thread) {
    return new CommentUndoEdit(model, thread, true);
  }

  /**
   * Create a new removal edit for a thread.
   */
  public static CommentUndoEdit removal(CommentManager model, CommentManager.CommentSnapshot thread) {
    return new CommentUndoEdit(model, thread, false);
  }

  /**
   * Not significant, so an UndoManager undoes and redoes this edit together with the neighbouring
   * significant edit, not as a step of its own.
   */
  @Override
  public void undo() throws CannotUndoException {
    // The superclass checks undo state first and throws before the model is touched.
    super.undo();
    // Undoing an insertion restores the captured snapshot. Undoing a removal changes nothing in
    // the model here.
    if(isInsertion) {
      model.restoreSnapshot(thread);
    }
  }

  @Override
  public void redo() throws CannotRedoException {
    // The superclass checks redo state first and throws before the model is touched.
    super.redo();
    // Redoing a removal restores the captured snapshot. Redoing an insertion changes nothing in
    // the model here.
    if(!isInsertion) {
      model.restoreSnapshot(thread);
    }
  }

  @Override
  public boolean isSignificant() {
    return false;
  }
}
