package ro.dalvetec.contentcompletion.editor;

import java.awt.event.KeyEvent;

import javax.swing.JTextPane;

import ro.dalvetec.document.DocumentUndoManager;

/**
 * The text editor component with content completion. The syntax highlighting text engine is not
 * part of this build: this is a plain text pane with an undo manager for its edits.
 */
@SuppressWarnings("serial")
public class CCEditor extends JTextPane implements CCTextComponent {

  /**
   * Tells whether an editor has content completion.
   */
  public interface CCEditorProvider {
    /**
     * @return <code>true</code> if the editor offers content completion.
     */
    boolean hasCCSupport();
  }

  /**
   * The undo manager of the edits.
   */
  private final DocumentUndoManager undoManager = new DocumentUndoManager();

  /**
   * Constructor.
   */
  public CCEditor() {
    getDocument().addUndoableEditListener(undoManager);
    addPropertyChangeListener("document", e -> {
      if (e.getOldValue() instanceof javax.swing.text.Document) {
        ((javax.swing.text.Document) e.getOldValue()).removeUndoableEditListener(undoManager);
      }
      undoManager.discardAllEdits();
      getDocument().addUndoableEditListener(undoManager);
    });
  }

  /**
   * @return The undo manager of the edits.
   */
  public DocumentUndoManager getUndoManager() {
    return undoManager;
  }

  @Override
  public void superProcessKeyEvent(KeyEvent e) {
    super.processKeyEvent(e);
  }
}
