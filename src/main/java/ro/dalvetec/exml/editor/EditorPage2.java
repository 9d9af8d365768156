/*
 * Declares one view over an edited document, such as Text or Author, through which the editor
 * reads content, moves the caret, highlights places and drives undo, printing and markers.
 * Positions are held as Anchor objects made by createAnchor or getCaretPosition and turned into
 * offsets only through getPosition, which gives -1 for an anchor that is no longer valid.
 * Highlights are grouped by layer name and removed by the tag addHighlight returned, or all at
 * once per layer. The expansion model is an opaque object that must come from getExpansionModel
 * before it is passed back to restoreExpansionModel.
 */
package ro.dalvetec.exml.editor;

import java.awt.Adjustable;

import javax.swing.AbstractAction;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.contentcompletion.CompletionListener;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.markers.MarkersManager;

/**
 * A page of an editor (Text, Grid, Author, Compare...): one view over the edited document.
 */
public interface EditorPage2 {

  /**
   * @return The page id, for example "Text" or "Author".
   */
  String getPageID();

  /**
   * @return The help page id.
   */
  String getHelpPageID();

  /**
   * @return <code>true</code> once the page components are created.
   */
  boolean isInitialized();

  /**
   * @param asActivePage <code>true</code> if the page became the active one.
   */
  void pageWasSelected(boolean asActivePage);

  /**
   * Called when another page is selected.
   */
  void editorPageDeactivated();

  /**
   * Applies the read-only state of the editor to the page.
   */
  void reconfigureReadOnly();

  /**
   * @param forValidation <code>true</code> when the content is read for validation.
   *
   * @return A reader over the page content.
   */
  NonCloseableReader createReader(boolean forValidation);

  /**
   * @return The length of the content.
   */
  int getContentLength();

  /**
   * @return The selected text, <code>null</code> if there is no selection.
   */
  String getSelectedText();

  /**
   * @return Iterates the elements of the page.
   */
  ElementIterator getElementIterator();

  /**
   * @return The folding/expansion state.
   */
  Object getExpansionModel();

  /**
   * @param model A folding/expansion state returned by {@link #getExpansionModel()}.
   */
  void restoreExpansionModel(Object model);

  /**
   * @param offset An offset.
   *
   * @return An anchor at the offset.
   */
  Anchor createAnchor(int offset);

  /**
   * @return The caret position.
   */
  Anchor getCaretPosition();

  /**
   * @param pos The caret position.
   * @param retainSelection <code>true</code> to extend the selection.
   */
  void setCaretPosition(Anchor pos, boolean retainSelection);

  /**
   * @param pos The caret position; the selection is dropped.
   */
  default void setCaretPosition(Anchor pos) {
    // Delegates to the two-argument form with retainSelection false, so any selection is dropped:
    // with text 10 to 20 selected, moving to an anchor at 5 leaves only the caret at 5.
    // Implementations need supply only the two-argument form.
    setCaretPosition(pos, false);
  }

  /**
   * @param anchor An anchor.
   *
   * @return Its offset, -1 if it is not valid.
   */
  int getPosition(Anchor anchor);

  /**
   * @return The offset of the caret, -1 if it has none.
   */
  default int getCaretOffset() {
    // Built only from two abstract methods, so every page gets it with no code of its own: the
    // caret anchor is fetched first and then resolved to an offset. EditorHelper.saveEditorState
    // stores this value in the state it keeps for the page.
    Anchor caret = getCaretPosition();
    // A null anchor gives -1 without calling getPosition, and an anchor that is no longer valid
    // gives -1 through getPosition itself, so -1 covers both a page with no caret and a stale one;
    // any result of 0 or more is a real offset in the content.
    return caret != null ? getPosition(caret) : -1;
  }

  /**
   * Shows a location of the document.
   *
   * @param docLoc The location.
   * @param focus <code>true</code> to focus the page.
   * @param select <code>true</code> to select the location.
   */
  void showLocation(DocumentPositionedInfo docLoc, boolean focus, boolean select);

  /**
   * @param vertical <code>true</code> for the vertical scroll bar.
   *
   * @return The scroll bar model.
   */
  Adjustable getAdjustable(boolean vertical);

  /**
   * Adds a highlight.
   *
   * @param layer The highlight layer.
   * @param line The line, 1-based.
   * @param column The column, 1-based.
   * @param attr How the highlight is painted.
   * @param ignoreAlreadyHighlighted <code>true</code> to add it even if the place is highlighted.
   *
   * @return The highlight tag.
   */
  Object addHighlight(String layer, int line, int column, HighlightAttributes attr, boolean ignoreAlreadyHighlighted)
      throws BadLocationException;

  /**
   * Adds a highlight over a location.
   *
   * @param docLoc The location.
   * @param layer The highlight layer.
   * @param attr How the highlight is painted.
   * @param ignoreAlreadyHighlighted <code>true</code> to add it even if the place is highlighted.
   *
   * @return The highlight tag.
   */
  Object addHighlight(DocumentPositionedInfo docLoc, String layer, HighlightAttributes attr, boolean ignoreAlreadyHighlighted)
      throws BadLocationException;

  /**
   * @param layer The highlight layer.
   * @param highlightTag The tag returned when the highlight was added.
   */
  void removeHighlight(String layer, Object highlightTag);

  /**
   * @param layer The highlight layer.
   */
  void removeAllHighlights(String layer);

  /**
   * @return The undo manager.
   */
  UndoManager getUndoManager();

  /**
   * @return <code>true</code> if an edit can be undone.
   */
  boolean canUndo();

  /**
   * @return <code>true</code> if an edit can be redone.
   */
  boolean canRedo();

  /**
   * Undoes the last edit.
   */
  void undo();

  /**
   * Redoes the last undone edit.
   */
  void redo();

  /**
   * @param edit An edit to record.
   */
  void postEdit(UndoableEdit edit);

  /**
   * Forgets all the edits.
   */
  void discardAllUndoableEdits();

  /**
   * @param index The viewer index.
   *
   * @return An additional viewer shown beside the page.
   */
  DockableViewer getAdditionalDockableViewer(int index);

  /**
   * @return The content completion listener of the page.
   */
  CompletionListener getCCManager();

  /**
   * @param category The action category.
   * @param id The action id.
   *
   * @return The action, <code>null</code> if there is none.
   */
  AbstractAction getAction(String category, String id);

  /**
   * Prints the page.
   *
   * @param selectedOnly <code>true</code> to print only the selection.
   */
  void print(boolean selectedOnly);

  /**
   * @param listener Receives the caret changes.
   */
  void addCaretListener(CaretListener listener);

  /**
   * @param listener A listener added before.
   */
  void removeCaretListener(CaretListener listener);

  /**
   * @param visible <code>true</code> to show the bookmark stripe.
   */
  void setVisibleBookmarkStripe(boolean visible);

  /**
   * @param visible <code>true</code> to show the range ruler.
   */
  void setVisibleRangeRuller(boolean visible);

  /**
   * @return The markers of the page, <code>null</code> if it has none.
   */
  MarkersManager getMarkersManager();
}
