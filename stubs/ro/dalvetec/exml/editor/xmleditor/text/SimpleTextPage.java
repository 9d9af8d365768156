/*
 * Stand-in for the syntax-highlighting text page engine (kind 2): a plain Swing JTextArea over the
 * project's ContentDocument. It holds, edits and undoes the text and moves the caret; it draws no
 * syntax colours, folds or marker stripes.
 */
package ro.dalvetec.exml.editor.xmleditor.text;

import java.awt.Adjustable;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.contentcompletion.CompletionListener;
import ro.dalvetec.document.ContentDocument;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.exml.editor.Anchor;
import ro.dalvetec.exml.editor.DockableViewer;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.ElementIterator;
import ro.dalvetec.exml.editor.HighlightAttributes;
import ro.dalvetec.exml.editor.markers.MarkersManager;
import ro.dalvetec.exml.editor.pagetext.TextPage;

/**
 * The Text page of an editor, as a plain text area.
 */
public class SimpleTextPage extends JScrollPane implements TextPage {
  private static final long serialVersionUID = 1L;

  /** The page ID. */
  public static final String PAGE_ID = "Text";

  /** The editor. */
  private final EditorBase editor;
  /** The document. */
  private final ContentDocument document = new ContentDocument(null, false, false);
  /** The text area. */
  private final JTextArea textArea = new JTextArea(document);
  /** The undo history. */
  private final UndoManager undoManager = new UndoManager();

  /**
   * @param editor The editor the page belongs to.
   */
  public SimpleTextPage(EditorBase editor) {
    this.editor = editor;
    document.addUndoableEditListener(e -> undoManager.addEdit(e.getEdit()));
    setViewportView(textArea);
  }

  /**
   * @return The text area.
   */
  public JTextArea getTextArea() {
    return textArea;
  }

  @Override public EditorBase getParentEditor() { return editor; }
  @Override public SyntaxDocumentBase getDocument() { return document; }
  @Override public String getPageID() { return PAGE_ID; }
  @Override public String getHelpPageID() { return "editor-text-mode"; }
  @Override public boolean isInitialized() { return true; }
  @Override public void pageWasSelected(boolean asActivePage) { textArea.requestFocusInWindow(); }
  @Override public void editorPageDeactivated() { }
  @Override public void reconfigureReadOnly() { textArea.setEditable(editor == null || editor.isEditable()); }
  @Override public NonCloseableReader createReader(boolean forValidation) { return new NonCloseableStringReader(textArea.getText()); }
  @Override public int getContentLength() { return document.getLength(); }
  @Override public String getSelectedText() { return textArea.getSelectedText(); }
  @Override public ElementIterator getElementIterator() { return null; }
  @Override public Object getExpansionModel() { return null; }
  @Override public void restoreExpansionModel(Object model) { }

  @Override
  public Anchor createAnchor(int offset) {
    try {
      final Position p = document.createPosition(offset);
      return () -> p.getOffset();
    } catch (BadLocationException e) {
      return () -> offset;
    }
  }

  @Override public Anchor getCaretPosition() { return createAnchor(textArea.getCaretPosition()); }
  @Override public void setCaretPosition(Anchor pos, boolean retainSelection) {
    if (retainSelection) { textArea.moveCaretPosition(pos.getOffset()); } else { textArea.setCaretPosition(pos.getOffset()); }
  }
  @Override public int getPosition(Anchor anchor) { return anchor.getOffset(); }

  @Override
  public void showLocation(DocumentPositionedInfo docLoc, boolean focus, boolean select) {
    try {
      int line = Math.max(0, docLoc.getLine() - 1);
      int offset = textArea.getLineStartOffset(Math.min(line, textArea.getLineCount() - 1))
          + Math.max(0, docLoc.getColumn() - 1);
      textArea.setCaretPosition(Math.min(offset, document.getLength()));
    } catch (BadLocationException e) {
      // Outside the text: the caret stays.
    }
    if (focus) {
      textArea.requestFocusInWindow();
    }
  }

  @Override public Adjustable getAdjustable(boolean vertical) { return vertical ? getVerticalScrollBar() : getHorizontalScrollBar(); }
  @Override public Object addHighlight(String layer, int line, int column, HighlightAttributes attr, boolean ignoreAlreadyHighlighted) { return null; }
  @Override public Object addHighlight(DocumentPositionedInfo docLoc, String layer, HighlightAttributes attr, boolean ignoreAlreadyHighlighted) { return null; }
  @Override public void removeHighlight(String layer, Object highlightTag) { }
  @Override public void removeAllHighlights(String layer) { }
  @Override public UndoManager getUndoManager() { return undoManager; }
  @Override public boolean canUndo() { return undoManager.canUndo(); }
  @Override public boolean canRedo() { return undoManager.canRedo(); }
  @Override public void undo() { undoManager.undo(); }
  @Override public void redo() { undoManager.redo(); }
  @Override public void postEdit(UndoableEdit edit) { undoManager.addEdit(edit); }
  @Override public void discardAllUndoableEdits() { undoManager.discardAllEdits(); }
  @Override public DockableViewer getAdditionalDockableViewer(int index) { return null; }
  @Override public CompletionListener getCCManager() { return null; }
  @Override public AbstractAction getAction(String category, String id) { return null; }
  @Override public void print(boolean selectedOnly) { }
  @Override public void addCaretListener(CaretListener listener) { textArea.addCaretListener(listener); }
  @Override public void removeCaretListener(CaretListener listener) { textArea.removeCaretListener(listener); }
  @Override public void setVisibleBookmarkStripe(boolean visible) { }
  @Override public void setVisibleRangeRuller(boolean visible) { }
  @Override public MarkersManager getMarkersManager() { return null; }
}
