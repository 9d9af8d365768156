/*
 * Declares what the comparison panel needs from the editor of one side: text access and edits by
 * offset, caret and selection, difference highlights, appearance, file loading and saving, undo
 * grouping and validation. Every editor must supply the abstract methods. The default methods
 * either forward to the component from getPageComponent or do nothing, so an editor without pages,
 * Author support or document listeners works unchanged, and only an editor with pages overrides
 * them. Offsets are character positions, from zero to getDocumentLength.
 */
package ro.dalvetec.diff.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;

import ro.dalvetec.diff.DiffDocument;
import ro.dalvetec.diff.ui.files.DiffHighlightInfo;
import ro.dalvetec.exml.editor.AutomaticValidationManager;
import ro.dalvetec.exml.editor.DocumentSaveException;
import ro.dalvetec.exml.editor.status.EditorStatusModel;
import ro.dalvetec.ui.application.ScrollPanel;

/**
 * An editor showing one side of a files comparison: its text, the highlights of the differences,
 * the loading and saving of its file.
 */
public interface DiffEditorInterface {

  /**
   * @return The scroll pane holding the editor page.
   */
  ScrollPanel getEditorPageScrollPane();

  /**
   * @return The component to add to the comparison panel.
   */
  JComponent getHostComponent();

  /**
   * @return The text.
   */
  String getText();

  /**
   * @return The text of a range.
   */
  String getText(int startOffset, int endOffset) throws BadLocationException;

  /**
   * Replaces the whole text (an edit that can be undone).
   */
  void setText(String text);

  /**
   * Takes a single offset and shifts what follows; an offset outside zero to the document length
   * raises BadLocationException.
   */
  void insertString(int startOffset, String text) throws BadLocationException;

  /**
   * Takes a start and a length, not an end: removing offsets 4 to 9 is removeText(4, 5), while
   * getText takes (4, 9).
   */
  void removeText(int startOffset, int length) throws BadLocationException;

  /**
   * The largest valid offset, so caret positions and highlight ranges stay at or below it.
   */
  int getDocumentLength();

  int getCaretPosition();

  void setCaretPosition(int position);

  void select(int selectionStart, int selectionEnd);

  /**
   * True only when start and end differ; a bare caret selects nothing.
   */
  boolean hasSelection();

  int getSelectionStart();

  int getSelectionEnd();

  void addCaretListener(CaretListener caretListener);

  void removeCaretListener(CaretListener caretListener);

  /**
   * Highlights a range.
   *
   * @return The highlight tag, for {@link #removeHighlight(Object)}.
   */
  Object addHighlight(int startOffset, int endOffset, DiffHighlightInfo highlightInfo) throws BadLocationException;

  /**
   * Takes the tag addHighlight returned; SimpleDiffEditor ignores null, which it returns for a
   * range it could not highlight.
   */
  void removeHighlight(Object highlight);

  void removeAllHighlights();

  /**
   * Maps an offset to the rectangle it occupies in the view, to compare with getVisibleRect;
   * viewToModel maps the other way.
   */
  Rectangle modelToView(int offset) throws BadLocationException;

  int viewToModel(Point point);

  Rectangle getVisibleRect();

  /**
   * The page ID names which page of an editor with pages takes the font; SimpleDiffEditor has one
   * page and ignores it.
   */
  void setFont(Font font, String pageID);

  void setBackground(Color background, String pageID);

  void setSelectionColor(Color selectionColor);

  void setSelectedTextColor(Color color);

  void setCaretColor(Color caretColor);

  void setUseLineNumbers(boolean visible);

  void setTabSize(int size);

  void setUseSpacesInsteadTab(boolean useSpaces);

  void setLineWrap(boolean flag);

  /**
   * Listeners are told when the modified state flips, not on every edit.
   */
  void addModificationListener(ModificationListener listener);

  void setContentType(String contentType);

  String getContentType();

  /**
   * Empties the editor, with no file.
   */
  void newUntitledDocument();

  /**
   * Loads a file.
   *
   * @param url The file.
   * @param isReload <code>true</code> when the same file is loaded again.
   * @throws IOException If it cannot be read.
   */
  void open(URL url, boolean isReload) throws IOException;

  /**
   * @param url The location of the edited file (the one a save writes).
   */
  void setLoadedURL(URL url);

  /**
   * @return The location of the edited file, or <code>null</code>.
   */
  URL getEditorLocation();

  /**
   * Replaces the content with the one of a reader.
   *
   * @param reader The new content.
   * @param markModified <code>true</code> to mark the editor modified.
   * @throws IOException If the reader fails.
   */
  void reloadContent(Reader reader, boolean markModified) throws IOException;

  /**
   * @return A reader over the current content.
   */
  Reader createReader();

  /**
   * Writes the content to the edited file.
   *
   * @return The location written, <code>null</code> if nothing was saved.
   * @throws IOException If it cannot be written.
   * @throws DocumentSaveException If it cannot be written.
   */
  URL saveDocument() throws IOException, DocumentSaveException;

  /**
   * @return <code>true</code> if the document was never saved (it has no location).
   */
  boolean isNewDocument();

  /**
   * @return The document of the page shown, <code>null</code> if the page presents none.
   */
  DiffDocument getPageDocument();

  /**
   * @return The component of the page shown.
   */
  JComponent getPageComponent();

  /**
   * @return <code>true</code> if the editor has the keyboard focus.
   */
  boolean hasFocus();

  /**
   * Asks for the keyboard focus.
   *
   * @return <code>false</code> if it surely cannot be given.
   */
  boolean requestFocusInWindow();

  /**
   * @return The status (caret position, modified state) of the editor.
   */
  EditorStatusModel getStatusModel();

  /**
   * @param manager Validates the document as it is typed, <code>null</code> for no validation.
   */
  void setAutomaticValidation(AutomaticValidationManager manager);

  /**
   * @param secondsDelay The delay of the validation as you type, in seconds.
   */
  void setAutomaticValidationDelay(int secondsDelay);

  /**
   * Validates the document and shows its problems.
   */
  void checkForErrors();

  /**
   * In SimpleDiffEditor it is set by user edits and cleared by loading and by a successful save.
   */
  boolean isModified();

  boolean isEditable();

  void setEditable(boolean editable);

  /**
   * Edits between this call and endCompoundUndoableEdit are undone as one step, so the two calls
   * must come in pairs.
   */
  void beginCompoundUndoableEdit();

  void endCompoundUndoableEdit();

  /**
   * Empties the undo history, so nothing done before this point can be undone.
   */
  void discardAllEdits();

  /**
   * @param reportedResultsSystemId The location the search results of this editor name.
   */
  void setReportedResultsSystemId(String reportedResultsSystemId);

  /**
   * @return The undo manager of the editor.
   */
  javax.swing.undo.UndoManager getUndoManager();

  /**
   * @return The page the editor shows, <code>null</code> for an editor without pages.
   */
  default ro.dalvetec.exml.editor.EditorPage2 getCurrentEditorPage() {
    // Editors without pages keep this null, so callers must check it before using a page.
    return null;
  }

  // What the editors with pages (the XML editor of the comparison) offer beyond the plain ones.

  /** @param adapter Told about the mouse over the page. */
  default void addMouseListener(java.awt.event.MouseAdapter adapter) {
    // From here on, the defaults forward to getPageComponent, so they act on whatever component
    // the shown page has.
    getPageComponent().addMouseListener(adapter);
  }

  /** @param event A wheel move to pass to the page. */
  default void mouseWheelMoved(java.awt.event.MouseWheelEvent event) {
    getPageComponent().dispatchEvent(event);
  }

  /** @param popupMenu The context menu of the page. */
  default void setComponentPopupMenu(ro.dalvetec.ui.application.PopupMenu popupMenu) {
    getPageComponent().setComponentPopupMenu(popupMenu);
  }

  /** @param foreground The color of the line numbers. */
  default void setLineNumberForeground(Color foreground) {
  }

  /** @param flag <code>true</code> to copy the current line when nothing is selected. */
  default void setEnabledCopyNoSelection(boolean flag) {
  }

  /** @return 0 if the document did not change on disk since it was loaded. */
  default int checkForChange() {
    // Editors that never watch the disk always answer that nothing changed.
    return 0;
  }

  /** @param urlOpenerListener Told when the editor opened a document. */
  default void setURLOpenerListener(UrlOpenerListener urlOpenerListener) {
  }

  /** Empties the editor, with a new untitled document. */
  default void reset() {
    newUntitledDocument();
  }

  /**
   * @param resourceContent A content to load, with its system ID.
   * @throws IOException If the content cannot be read.
   */
  default void setResurce(ro.dalvetec.exml.resource.ResourceContent resourceContent) throws IOException {
    // The location is set first. A system ID that is not a valid URL raises MalformedURLException,
    // which is an IOException, and the content is then left as it was.
    setLoadedURL(new URL(resourceContent.getSystemId()));
    // Passes false, so the loaded resource does not count as an unsaved change.
    reloadContent(resourceContent.getReader(), false);
  }

  /** @return The controller of the Author document, <code>null</code> without an Author page. */
  default ro.dalvetec.ecss.extensions.api.AuthorDocumentController getAuthorDocumentController() {
    return null;
  }

  /** @return The ID of the page shown. */
  default String getPageID() {
    // Editors without pages report a single text page.
    return "Text";
  }

  /** @param documentListener Told about the edits. */
  default void addDocumentListener(ro.dalvetec.document.DocumentChangeListener documentListener) {
  }

  /** @param documentListener A listener added before. */
  default void removeDocumentListener(ro.dalvetec.document.DocumentChangeListener documentListener) {
  }

  /** @return The Author page, <code>null</code> if none. */
  default ro.dalvetec.exml.editor.EditorPage2 getAuthorEditorPage() {
    return null;
  }

  /** @param systemIdProvider Gives the system ID the content is reported under. */
  default void setSystemIdProvider(ro.dalvetec.basic.io.SystemIdProvider systemIdProvider) {
  }

  /**
   * Binds a key to an action while the page has the focus.
   *
   * @param action The action.
   * @param keyShortcut The key.
   * @param idAction The action ID.
   */
  default void bindKeysToEditor(ro.dalvetec.ui.application.action.ApplicationAction action,
      javax.swing.KeyStroke keyShortcut, String idAction) {
    // The action ID ties the two maps together: the input map turns the key into the ID, and the
    // action map turns the ID into the action. WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the key
    // work while the focus is on the page component or anything inside it.
    getPageComponent().getActionMap().put(idAction, action);
    getPageComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyShortcut, idAction);
  }

  /** @return The caret, <code>null</code> if the page has no Swing caret. */
  default javax.swing.text.Caret getCaret() {
    return null;
  }

  /** @param fireCaretUpdates <code>false</code> to stop telling the caret listeners. */
  default void setFireCaretUpdates(boolean fireCaretUpdates) {
  }

  /** @param enableShowingCommentCallouts <code>true</code> to show the comments in callouts. */
  default void enableShowingCommentCallouts(boolean enableShowingCommentCallouts) {
  }

  /** @param width The width of the comment callouts. */
  default void setCommentCalloutWidth(int width) {
  }
}
