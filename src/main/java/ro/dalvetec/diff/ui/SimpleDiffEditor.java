/*
 * Implements the side editor of a files comparison on a Swing JTextArea in a scroll pane. A
 * loading flag separates text the editor sets itself from user edits: while the flag is set, the
 * undo listener records nothing and the modified state stays as it is. User edits go to the undo
 * manager, or to the open compound edit, and flip the modified state, which the status model and
 * the modification listeners then receive. The location decides where saveDocument writes, in
 * UTF-8.
 */
package ro.dalvetec.diff.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

import ro.dalvetec.diff.DiffDocument;
import ro.dalvetec.diff.ui.files.DiffHighlightInfo;
import ro.dalvetec.exml.editor.AlreadyOpenedChecker;
import ro.dalvetec.exml.editor.AutomaticValidationManager;
import ro.dalvetec.exml.editor.DocumentSaveException;
import ro.dalvetec.exml.editor.Editor;
import ro.dalvetec.exml.editor.status.EditorStatusModel;
import ro.dalvetec.ui.application.ScrollPanel;

/**
 * A plain text editor for one side of a files comparison: a text area in a scroll pane, with the
 * difference highlights, undo, and the loading and saving of its file (UTF-8).
 */
public class SimpleDiffEditor implements DiffEditorInterface, ModifiableDiffEditor, Editor {

  private final JTextArea textArea = new JTextArea();
  private final ScrollPanel scrollPane;
  private final UndoManager undoManager = new UndoManager();
  private final List<ModificationListener> modificationListeners = new ArrayList<>();
  /**
   * May be null, in which case open never checks the other side.
   */
  private final AlreadyOpenedChecker openedChecker;
  /**
   * Non-null only between beginCompoundUndoableEdit and endCompoundUndoableEdit; while it is set,
   * user edits collect here instead of in the undo manager.
   */
  private CompoundEdit compoundEdit;
  /**
   * Null for an untitled document, which isNewDocument reports and saveDocument refuses.
   */
  private URL location;
  private String contentType = "text/plain";
  private boolean modified;
  /**
   * <code>true</code> while the editor itself changes the text (loading), which is no user edit.
   */
  private boolean loading;
  /**
   * The caret and modified status.
   */
  private final EditorStatusModel statusModel = new EditorStatusModel();

  /**
   * Constructor.
   *
   * @param editable <code>true</code> if the text can be edited.
   * @param openedChecker Tells if a location is opened on the other side, may be
   *          <code>null</code>.
   */
  public SimpleDiffEditor(boolean editable, AlreadyOpenedChecker openedChecker) {
    this.openedChecker = openedChecker;
    textArea.setEditable(editable);
    textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    scrollPane = new ScrollPanel(textArea);
    textArea.addCaretListener(e -> {
      int dot = e.getDot();
      statusModel.setCaretOffset(dot);
      try {
        int line = textArea.getLineOfOffset(dot);
        statusModel.setCaretPosition(line + 1, dot - textArea.getLineStartOffset(line) + 1);
      } catch (BadLocationException ex) {
        // The caret is always inside the text.
      }
    });
    textArea.getDocument().addUndoableEditListener((UndoableEditEvent e) -> {
      // Edits made while loading are dropped, so undo never returns to the text from before a file
      // was loaded.
      if (!loading) {
        if (compoundEdit != null) {
          compoundEdit.addEdit(e.getEdit());
        } else {
          undoManager.addEdit(e.getEdit());
        }
      }
    });
    // Only inserts and removals mark the editor modified; changedUpdate reports attribute changes,
    // which leave the text as it is.
    textArea.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        changed();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        changed();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
      }
    });
  }

  private void changed() {
    if (!loading) {
      setModified(true);
    }
  }

  /**
   * Does nothing when the value stays the same, so the status model and the listeners hear only
   * real flips; the status model gets 1 for modified and 0 for unmodified.
   */
  private void setModified(boolean value) {
    if (modified != value) {
      modified = value;
      statusModel.setModifiedStatus(value ? 1 : 0);
      // Iterates over a copy, so a listener may add or remove listeners while it is being told.
      for (ModificationListener l : new ArrayList<>(modificationListeners)) {
        l.onModifiedChange(value);
      }
    }
  }

  /**
   * @return The text area.
   */
  public JTextArea getTextArea() {
    return textArea;
  }

  /**
   * @return The undo manager of the text.
   */
  public UndoManager getUndoManager() {
    return undoManager;
  }

  @Override
  public ScrollPanel getEditorPageScrollPane() {
    return scrollPane;
  }

  @Override
  public JComponent getHostComponent() {
    return scrollPane;
  }

  @Override
  public String getText() {
    return textArea.getText();
  }

  @Override
  public String getText(int startOffset, int endOffset) throws BadLocationException {
    return textArea.getText(startOffset, endOffset - startOffset);
  }

  @Override
  public void setText(String text) {
    // JTextArea.setText removes the old text and inserts the new one as separate edits. Grouping
    // them makes a single undo bring the old text back whole.
    beginCompoundUndoableEdit();
    try {
      textArea.setText(text);
    } finally {
      endCompoundUndoableEdit();
    }
  }

  @Override
  public void insertString(int startOffset, String text) throws BadLocationException {
    textArea.getDocument().insertString(startOffset, text, null);
  }

  @Override
  public void removeText(int startOffset, int length) throws BadLocationException {
    textArea.getDocument().remove(startOffset, length);
  }

  @Override
  public int getDocumentLength() {
    return textArea.getDocument().getLength();
  }

  @Override
  public int getCaretPosition() {
    return textArea.getCaretPosition();
  }

  @Override
  public void setCaretPosition(int position) {
    // Clamps the position into zero to the length, so 15 in a 10-character text gives 10 and -3
    // gives 0, values JTextArea would reject with IllegalArgumentException.
    textArea.setCaretPosition(Math.max(0, Math.min(position, getDocumentLength())));
  }

  @Override
  public void select(int selectionStart, int selectionEnd) {
    textArea.select(selectionStart, selectionEnd);
  }

  @Override
  public boolean hasSelection() {
    return textArea.getSelectionStart() != textArea.getSelectionEnd();
  }

  @Override
  public int getSelectionStart() {
    return textArea.getSelectionStart();
  }

  @Override
  public int getSelectionEnd() {
    return textArea.getSelectionEnd();
  }

  @Override
  public void addCaretListener(CaretListener caretListener) {
    textArea.addCaretListener(caretListener);
  }

  @Override
  public void removeCaretListener(CaretListener caretListener) {
    textArea.removeCaretListener(caretListener);
  }

  @Override
  public Object addHighlight(int startOffset, int endOffset, DiffHighlightInfo highlightInfo) {
    Color color = highlightInfo.getColor();
    // The current difference is drawn in a darker shade of the same color than the others.
    if (highlightInfo.isCurrent()) {
      color = color.darker();
    }
    try {
      Highlighter.HighlightPainter painter = new DefaultHighlighter.DefaultHighlightPainter(color);
      // An end before the start is raised to the start, which makes the range empty.
      int end = Math.max(endOffset, startOffset);
      // An empty side of a difference is shown as a one-character mark where the content is
      // missing.
      if (end == startOffset && startOffset < getDocumentLength()) {
        // A difference with nothing on this side at offset 7 is drawn over 7 to 8. At the end of
        // the text there is no character to cover, so the range stays empty.
        end = startOffset + 1;
      }
      return textArea.getHighlighter().addHighlight(startOffset, end, painter);
    } catch (BadLocationException e) {
      return null;
    }
  }

  @Override
  public void removeHighlight(Object highlight) {
    if (highlight != null) {
      textArea.getHighlighter().removeHighlight(highlight);
    }
  }

  @Override
  public void removeAllHighlights() {
    textArea.getHighlighter().removeAllHighlights();
  }

  @Override
  public Rectangle modelToView(int offset) throws BadLocationException {
    // getBounds turns the fractional bounds into the integer rectangle the interface returns; a
    // null result stays null.
    java.awt.geom.Rectangle2D r = textArea.modelToView2D(offset);
    return r != null ? r.getBounds() : null;
  }

  @Override
  public int viewToModel(Point point) {
    return textArea.viewToModel2D(point);
  }

  @Override
  public Rectangle getVisibleRect() {
    return textArea.getVisibleRect();
  }

  @Override
  public void setFont(Font font, String pageID) {
    textArea.setFont(font);
  }

  @Override
  public void setBackground(Color background, String pageID) {
    textArea.setBackground(background);
  }

  @Override
  public void setSelectionColor(Color selectionColor) {
    textArea.setSelectionColor(selectionColor);
  }

  @Override
  public void setSelectedTextColor(Color color) {
    textArea.setSelectedTextColor(color);
  }

  @Override
  public void setCaretColor(Color caretColor) {
    textArea.setCaretColor(caretColor);
  }

  @Override
  public void setUseLineNumbers(boolean visible) {
    // The plain editor shows no line numbers.
  }

  @Override
  public void setTabSize(int size) {
    textArea.setTabSize(size);
  }

  @Override
  public void setUseSpacesInsteadTab(boolean useSpaces) {
    // Tabs are kept as typed.
  }

  @Override
  public void setLineWrap(boolean flag) {
    textArea.setLineWrap(flag);
  }

  @Override
  public void addModificationListener(ModificationListener listener) {
    modificationListeners.add(listener);
  }

  @Override
  public List<ModificationListener> getModificationListeners() {
    // Returns the live list, not a copy, so a caller that moves listeners to another editor
    // changes this editor's list.
    return modificationListeners;
  }

  @Override
  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  @Override
  public String getContentType() {
    return contentType;
  }

  @Override
  public void newUntitledDocument() {
    load("");
    location = null;
  }

  @Override
  public void open(URL url, boolean isReload) throws IOException {
    // A location already opened on the other side is shown read-only. A reload skips the check and
    // leaves the editable state unchanged.
    if (!isReload && openedChecker != null && openedChecker.isAlreadyOpened(this, url)) {
      textArea.setEditable(false);
    }
    // Reads the whole stream and decodes it as UTF-8. If reading fails, try-with-resources still
    // closes the stream, and the text and location stay as they were.
    try (InputStream in = url.openStream()) {
      load(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    location = url;
  }

  /**
   * Sets the text as loaded content: not an edit, not modified.
   */
  private void load(String text) {
    // finally clears the flag even if setting the text throws, so later user edits are never taken
    // for loading.
    loading = true;
    try {
      textArea.setText(text);
      textArea.setCaretPosition(0);
    } finally {
      loading = false;
    }
    undoManager.discardAllEdits();
    setModified(false);
  }

  @Override
  public void setLoadedURL(URL url) {
    location = url;
  }

  @Override
  public URL getEditorLocation() {
    return location;
  }

  @Override
  public void reloadContent(Reader reader, boolean markModified) throws IOException {
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[8192];
    int n;
    while ((n = reader.read(buf)) != -1) {
      sb.append(buf, 0, n);
    }
    load(sb.toString());
    if (markModified) {
      setModified(true);
    }
  }

  @Override
  public Reader createReader() {
    return new StringReader(getText());
  }

  @Override
  public URL saveDocument() throws DocumentSaveException {
    // Only file URLs can be written; a null location, or another protocol such as http, fails
    // before anything is written.
    if (location == null || !"file".equals(location.getProtocol())) {
      throw new DocumentSaveException("Cannot save to " + location);
    }
    try {
      File file = new File(location.toURI());
      // Writes the text as UTF-8, the same encoding open reads, and replaces the file's content.
      Files.write(file.toPath(), getText().getBytes(StandardCharsets.UTF_8));
      // The modified state clears only after the write succeeds. A failure leaves it set and is
      // rethrown as DocumentSaveException, with the cause kept.
      setModified(false);
      return location;
    } catch (IOException | URISyntaxException e) {
      throw new DocumentSaveException("Cannot save " + location + ": " + e.getMessage(), e);
    }
  }

  @Override
  public boolean isNewDocument() {
    return location == null;
  }

  @Override
  public DiffDocument getPageDocument() {
    // Each call returns a new view over the live document, so lengths and content read through it
    // follow later edits.
    return new DiffDocument() {
      @Override
      public int getLength() {
        return textArea.getDocument().getLength();
      }

      @Override
      public CharSequence getContent(int startOffset, int endOffset) throws BadLocationException {
        // Converts the end offset into the length the Swing document expects: reading from 3 to 8
        // gets 5 characters.
        return textArea.getDocument().getText(startOffset, endOffset - startOffset);
      }
    };
  }

  @Override
  public JComponent getPageComponent() {
    return textArea;
  }

  @Override
  public boolean hasFocus() {
    return textArea.hasFocus();
  }

  @Override
  public boolean requestFocusInWindow() {
    return textArea.requestFocusInWindow();
  }

  @Override
  public EditorStatusModel getStatusModel() {
    return statusModel;
  }

  /**
   * A plain text editor has no schema, so there is nothing to validate as it is typed.
   */
  @Override
  public void setAutomaticValidation(AutomaticValidationManager manager) {
    // Nothing to validate.
  }

  /**
   * A plain text editor has no schema, so there is nothing to validate as it is typed.
   */
  @Override
  public void setAutomaticValidationDelay(int secondsDelay) {
    // Nothing to validate.
  }

  /**
   * A plain text editor has no schema, so it has no problems to show.
   */
  @Override
  public void checkForErrors() {
    // Nothing to validate.
  }

  @Override
  public boolean isModified() {
    return modified;
  }

  @Override
  public boolean isEditable() {
    return textArea.isEditable();
  }

  @Override
  public void setEditable(boolean editable) {
    textArea.setEditable(editable);
  }

  @Override
  public void beginCompoundUndoableEdit() {
    // A begin while a group is open keeps that group, so nested begins join it and the first end
    // closes it.
    if (compoundEdit == null) {
      compoundEdit = new CompoundEdit();
    }
  }

  @Override
  public void endCompoundUndoableEdit() {
    if (compoundEdit != null) {
      // The group is ended before it goes to the undo manager, because a compound edit still in
      // progress cannot be undone; an end without a begin does nothing.
      compoundEdit.end();
      undoManager.addEdit(compoundEdit);
      compoundEdit = null;
    }
  }

  @Override
  public void discardAllEdits() {
    undoManager.discardAllEdits();
  }

  @Override
  public void setReportedResultsSystemId(String reportedResultsSystemId) {
    // The plain editor reports no search results.
  }
}
