/*
 * Stand-in for the syntax-highlighting text page engine (kind 2): a plain Swing JTextArea over the
 * project's ContentDocument. It holds, edits and undoes the text, moves the caret and paints plain
 * highlights; it draws no syntax colours, folds, line numbers or marker stripes.
 */
package ro.dalvetec.exml.editor.xmleditor.text;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Font;

import javax.swing.AbstractAction;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.contentcompletion.CompletionListener;
import ro.dalvetec.contentcompletion.editor.ContentCompletionComponent;
import ro.dalvetec.document.ComponentBindableDocument;
import ro.dalvetec.document.ContentDocument;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.exml.editor.Anchor;
import ro.dalvetec.exml.editor.DockableViewer;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.ElementIterator;
import ro.dalvetec.exml.editor.HighlightAttributes;
import ro.dalvetec.exml.editor.markers.MarkersManager;
import ro.dalvetec.exml.editor.pagetext.TextArea;
import ro.dalvetec.exml.editor.pagetext.TextEditorPage;
import ro.dalvetec.ui.application.ScrollPanel;

/**
 * The Text page of an editor, as a plain text area.
 */
public class SimpleTextPage extends ScrollPanel implements TextEditorPage {
  private static final long serialVersionUID = 1L;

  /** The page ID. */
  public static final String PAGE_ID = "Text";

  /** The editor. */
  private final EditorBase editor;
  /** The document. */
  private final ContentDocument document = new ContentDocument(null, false, false);
  /** The text area. */
  private final ContentCompletionComponent textArea = new ContentCompletionComponent(document);
  /** The text area, as the editor sees it. */
  private final TextArea textAreaAccess = new TextAreaAccess();
  /** <code>true</code> to tell the caret listeners. */
  private boolean fireCaretUpdates = true;
  /** The caret listeners. */
  private final java.util.Map<CaretListener, CaretListener> caretListeners = new java.util.HashMap<>();
  /** The undo history. */
  private final UndoManager undoManager = new UndoManager();

  /**
   * @param editor The editor the page belongs to.
   */
  public SimpleTextPage(EditorBase editor) {
    this.editor = editor;
    document.addUndoableEditListener(e -> {
      if (((TextAreaAccess) textAreaAccess).compoundEdit != null) {
        ((TextAreaAccess) textAreaAccess).compoundEdit.addEdit(e.getEdit());
      } else {
        undoManager.addEdit(e.getEdit());
      }
    });
    setViewportView(textArea);
    textArea.scrollPane = this;
  }

  /**
   * @return The text area.
   */
  @Override
  public TextArea getTextArea() {
    return textAreaAccess;
  }

  @Override public JTextComponent getTextComponent() { return textArea; }
  @Override public ComponentBindableDocument getBindableDocument() { return document; }
  @Override public void setUsedFont(Font font) { textArea.setFont(font); }
  @Override public SyntaxDocumentBase getTextDocument() { return document; }
  @Override public void setLineWrap(boolean wrap) { textArea.setLineWrap(wrap); }
  @Override public void setSelectedTextColor(Color color) { textArea.setSelectedTextColor(color); }
  @Override public void setSelectionColor(Color color) { textArea.setSelectionColor(color); }
  @Override public void setCaretColor(Color color) { textArea.setCaretColor(color); }
  @Override public void setLineNumberForeground(Color color) { }
  @Override public void setUseLineNumbers(boolean visible) { }
  @Override public void setTabSize(int size) { textArea.setTabSize(size); }
  @Override public void setUseSpacesInsteadTab(boolean useSpaces) { }
  @Override public void setEnabledCopyNoSelection(boolean enabled) { }

  /**
   * The text area of the page, as the editor sees it: the plain text component, with the
   * highlights painted by its Swing highlighter.
   */
  private class TextAreaAccess implements TextArea {
    /** The edit that groups the edits made between begin and end, <code>null</code> if none. */
    private javax.swing.undo.CompoundEdit compoundEdit;

    @Override public JTextComponent getActiveComponent() { return textArea; }
    @Override public javax.swing.text.Document getDocument() { return document; }
    @Override public javax.swing.text.Caret getCaret() { return textArea.getCaret(); }
    @Override public int getSelectionStart() { return textArea.getSelectionStart(); }
    @Override public int getSelectionEnd() { return textArea.getSelectionEnd(); }
    @Override public void setSelectionStart(int offset) { textArea.setSelectionStart(offset); }
    @Override public void setSelectionEnd(int offset) { textArea.setSelectionEnd(offset); }
    @Override public void setVisibleFoldStripe(boolean visible) { }
    @Override public void setVisibleLineHighlight(boolean visible) { }

    @Override
    public Object addHighlight(String layer, int startOffset, int endOffset, Object painterInfo,
        boolean ignoreAlreadyHighlighted) {
      Color color = painterInfo instanceof ro.dalvetec.diff.ui.files.DiffHighlightInfo
          ? ((ro.dalvetec.diff.ui.files.DiffHighlightInfo) painterInfo).getColor() : Color.YELLOW;
      try {
        return textArea.getHighlighter().addHighlight(startOffset, Math.max(startOffset, endOffset),
            new javax.swing.text.DefaultHighlighter.DefaultHighlightPainter(color));
      } catch (BadLocationException e) {
        return null;
      }
    }

    @Override
    public void beginCompoundUndoableEdit() {
      compoundEdit = new javax.swing.undo.CompoundEdit();
    }

    @Override
    public void endCompoundUndoableEdit() {
      if (compoundEdit != null) {
        compoundEdit.end();
        undoManager.addEdit(compoundEdit);
        compoundEdit = null;
      }
    }

    @Override public void setSystemIdProvider(ro.dalvetec.basic.io.SystemIdProvider systemIdProvider) { }
    @Override public void setFireCaretUpdates(boolean fire) { fireCaretUpdates = fire; }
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
  @Override public void removeHighlight(String layer, Object highlightTag) { textArea.getHighlighter().removeHighlight(highlightTag); }
  @Override public void removeAllHighlights(String layer) { textArea.getHighlighter().removeAllHighlights(); }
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
  @Override public void addCaretListener(CaretListener listener) {
    CaretListener filtered = e -> {
      if (fireCaretUpdates) {
        listener.caretUpdate(e);
      }
    };
    caretListeners.put(listener, filtered);
    textArea.addCaretListener(filtered);
  }
  @Override public void removeCaretListener(CaretListener listener) {
    CaretListener filtered = caretListeners.remove(listener);
    if (filtered != null) {
      textArea.removeCaretListener(filtered);
    }
  }
  @Override public void setVisibleBookmarkStripe(boolean visible) { }
  @Override public void setVisibleRangeRuller(boolean visible) { }
  @Override public MarkersManager getMarkersManager() { return null; }
}
