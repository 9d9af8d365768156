/*
 * A Swing plain document that drops insertions and removals while it is locked, and, when asked to
 * at construction, records its own edits in an undo manager.
 */
package ro.dalvetec.document;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.undo.UndoManager;

/**
 * A plain text document that can be locked against changes, optionally keeping its edits for
 * undo.
 */
@SuppressWarnings("serial")
public class PlainTextDocument extends PlainDocument implements EditableDocument {

  private boolean modifiable = true;
  private final UndoManager undoManager;

  /**
   * @param undoable <code>true</code> to keep the edits for undo.
   */
  public PlainTextDocument(boolean undoable) {
    if (undoable) {
      // Registered in the constructor, so the manager sees every edit from the first one; refused
      // changes produce no edit and so leave nothing to undo.
      undoManager = new UndoManager();
      addUndoableEditListener(undoManager);
    } else {
      undoManager = null;
    }
  }

  @Override
  public void setModifiable(boolean modifiable) {
    this.modifiable = modifiable;
  }

  @Override
  public boolean isModifiable() {
    return modifiable;
  }

  /**
   * @return The undo manager of the edits, null when the document is not undoable.
   */
  public UndoManager getUndoManager() {
    return undoManager;
  }

  @Override
  public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
    // While locked the insert is dropped silently: no exception and no event, so callers cannot
    // tell it was refused.
    if (modifiable) {
      super.insertString(offs, str, a);
    }
  }

  @Override
  public void remove(int offs, int len) throws BadLocationException {
    // Removals are refused the same silent way while locked.
    if (modifiable) {
      super.remove(offs, len);
    }
  }
}
