/*
 * Builds a text field with its own UndoManager that records every edit to its document. Undo and
 * redo are bound to the platform shortcut keys. setDocument moves the recording to a new document
 * and clears the old edits. getPreferredSize can cap the preferred width at a limit set through
 * setWidthLimit.
 */
package ro.dalvetec.ui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * A text field with undo (Ctrl/Cmd+Z) and redo (Ctrl/Cmd+Y, Ctrl/Cmd+Shift+Z).
 */
public class UndoableTextField extends JTextField {

  /** Keeps the edits of the document. */
  private transient UndoManager undoManager;

  /** Adds the document edits to the undo manager. */
  private transient UndoableEditListener undoListener;

  /** The largest preferred width, -1 for none. */
  private int widthLimit = -1;

  /**
   * Creates an empty field.
   */
  public UndoableTextField() {
    this("");
  }

  /**
   * Creates a field with a text.
   *
   * @param text The text.
   */
  public UndoableTextField(String text) {
    super(text);
    // Each field has its own manager, so undo in one field never touches another.
    undoManager = new UndoManager();
    // The listener is kept in a field so setDocument can detach it from the old document later.
    undoListener = e -> undoManager.addEdit(e.getEdit());
    // super(text) has already called setDocument before undoManager and undoListener were
    // assigned. That is why the listener is attached here, and why setDocument checks both for
    // null.
    getDocument().addUndoableEditListener(undoListener);
    // The menu shortcut mask is Ctrl on most platforms and Command on macOS. Shift with it and Z
    // is a second redo key.
    int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask), "undo");
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, mask), "redo");
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask | KeyEvent.SHIFT_DOWN_MASK), "redo");
    getActionMap().put("undo", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The key actions call the public undo and redo, so keys and code take the same path.
        undo();
      }
    });
    getActionMap().put("redo", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        redo();
      }
    });
  }

  /**
   * Undoes the last edit, if any.
   */
  public void undo() {
    try {
      // canUndo is checked first and a CannotUndoException is caught anyway, so the key never
      // throws out of the field.
      if (undoManager.canUndo()) {
        undoManager.undo();
      }
    } catch (CannotUndoException e) {
      // Nothing to undo.
    }
  }

  /**
   * Redoes the last undone edit, if any.
   */
  public void redo() {
    try {
      // Redo follows the same rule as undo: check first and swallow the exception.
      if (undoManager.canRedo()) {
        undoManager.redo();
      }
    } catch (CannotRedoException e) {
      // Nothing to redo.
    }
  }

  /**
   * The edits of a new document are undone from then on; the old edits are dropped.
   */
  @Override
  public void setDocument(Document doc) {
    Document old = getDocument();
    // Without detaching, edits made to the old document would keep feeding this field's manager.
    if (old != null && undoListener != null) {
      old.removeUndoableEditListener(undoListener);
    }
    super.setDocument(doc);
    // undoManager is still null while the JTextField constructor runs. In that case nothing is
    // discarded or attached, and the constructor attaches the listener afterwards.
    if (undoManager != null) {
      // Edits recorded on the old document are discarded so that undo never applies them to the
      // new one.
      undoManager.discardAllEdits();
      // With a null document, no listener is attached.
      if (doc != null) {
        doc.addUndoableEditListener(undoListener);
      }
    }
  }

  /**
   * @param widthLimit The largest preferred width in pixels, -1 for none.
   */
  public void setWidthLimit(int widthLimit) {
    this.widthLimit = widthLimit;
    // revalidate makes the layout ask for the preferred size again, so the new limit takes effect.
    revalidate();
  }

  /**
   * The preferred width is at most the width limit.
   */
  @Override
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    // Any limit of zero or below, including -1, means no cap. For example, with a limit of 200, a
    // preferred width of 350 becomes 200 and the height stays the same. A new Dimension is
    // returned rather than the superclass's one being changed.
    if (widthLimit > 0 && size.width > widthLimit) {
      size = new Dimension(widthLimit, size.height);
    }
    return size;
  }
}
