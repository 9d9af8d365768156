/*
 * Presents the document as read-only text in a JTextArea inside a BorderLayout panel. Every edit
 * to the area's document feeds an UndoManager. loadPage replaces the text, moves the caret home
 * and clears that history. Presentation setters store a value and then repaint or revalidate the
 * panel. The engine hands in the document access and the viewport through setters, so those
 * getters return null until then. Caret, anchor and location methods convert between plain
 * character offsets and the text area, clamping or rejecting values outside the content.
 */
package ro.dalvetec.exml.editor.xmleditor.pageauthor;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextArea;
import javax.swing.event.CaretListener;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.contentcompletion.CompletionListener;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.Anchor;
import ro.dalvetec.exml.editor.DockableViewer;
import ro.dalvetec.exml.editor.EditorPage2;
import ro.dalvetec.exml.editor.ElementIterator;
import ro.dalvetec.exml.editor.HighlightAttributes;
import ro.dalvetec.exml.editor.PageLoadContext;
import ro.dalvetec.exml.editor.markers.MarkersManager;
import ro.dalvetec.ecss.component.TagModel;
import ro.dalvetec.ecss.component.callouts.view.CalloutsOptions;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.find.SearchableText;
import ro.dalvetec.ui.application.action.ApplicationAction;
import ro.dalvetec.ui.marks.Bookmarkable;

/**
 * The Author page of the XML editor: the document rendered with its CSS and edited visually.
 * The page keeps the loaded document, its presentation settings, actions, undo history and
 * highlights; the rendering and editing engine gives it the document access and the viewport.
 */
public class AuthorEditorPage implements EditorPage2 {

  /**
   * The page ID.
   */
  public static final String PAGE_ID = "Author";

  /**
   * The editor the page belongs to.
   */
  private final EditorBase editor;

  /**
   * The page component.
   */
  private final JPanel component = new JPanel(new BorderLayout());

  /**
   * The actions of the page, by tag.
   */
  private final Map<String, ApplicationAction> actions = new LinkedHashMap<String, ApplicationAction>();

  /**
   * The actions also registered in the main window.
   */
  private final Map<String, ApplicationAction> globalActions = new LinkedHashMap<String, ApplicationAction>();

  /**
   * The document access, <code>null</code> until the engine loads the document.
   */
  private AuthorAccess authorAccess;

  /**
   * The viewport, <code>null</code> until the engine loads the document.
   */
  private TagModel viewport;

  /**
   * <code>true</code> to show the breadcrumb.
   */
  private boolean breadCrumbPanelShown = true;

  /**
   * <code>true</code> to show the position in the DITA map.
   */
  private boolean positionInMapPanelShown = true;

  /**
   * The colour of the caret proximity highlight, <code>null</code> for none.
   */
  private Color caretProximityHighlightColor;

  /**
   * The default font.
   */
  private Font defaultAuthorFont;

  /**
   * The colour of the selected text.
   */
  private Color editorSelectedTextColor;

  /**
   * What the callouts show.
   */
  private CalloutsOptions calloutsOptions;

  /**
   * The document content shown by the page.
   */
  private final JTextArea content = new JTextArea();

  /**
   * The undo history.
   */
  private final UndoManager undoManager = new UndoManager();

  /**
   * The highlights, by layer.
   */
  private final Map<String, List<Object>> highlights = new HashMap<String, List<Object>>();

  /**
   * <code>true</code> once a document was loaded.
   */
  private boolean initialized;

  /**
   * <code>true</code> to show the bookmark stripe.
   */
  private boolean bookmarkStripeVisible = true;

  /**
   * <code>true</code> to show the range ruler.
   */
  private boolean rangeRulerVisible;

  /**
   * Constructor.
   *
   * @param editor The editor the page belongs to.
   */
  public AuthorEditorPage(EditorBase editor) {
    // The editor is only stored and returned by getEditor; the page never calls into it.
    this.editor = editor;
    // The area is not user-editable, so its text changes only through loadPage and undo or redo.
    content.setEditable(false);
    content.setLineWrap(true);
    content.setWrapStyleWord(true);
    // Every change to the area's document, including the removal and insertion done by setText
    // during a load, becomes an undoable edit.
    content.getDocument().addUndoableEditListener(e -> undoManager.addEdit(e.getEdit()));
    // Placed in the centre of the BorderLayout, the text area fills the whole page panel.
    component.add(content, BorderLayout.CENTER);
  }

  /**
   * Loads a document in the page.
   *
   * @param pageURL The document URL.
   * @param pageContent The document content.
   * @param context The circumstances of the load.
   *
   * @throws IOException When the content cannot be read.
   */
  public void loadPage(URL pageURL, Reader pageContent, PageLoadContext context) throws IOException {
    // Delegates with useInitialContentIfEmpty set to true.
    loadPage(pageURL, pageContent, context, true);
  }

  /**
   * Loads a document in the page.
   *
   * @param pageURL The document URL.
   * @param pageContent The document content.
   * @param context The circumstances of the load.
   * @param useInitialContentIfEmpty <code>false</code> to start with no content for an empty
   * document.
   *
   * @throws IOException When the content cannot be read.
   */
  public void loadPage(URL pageURL, Reader pageContent, PageLoadContext context, boolean useInitialContentIfEmpty)
      throws IOException {
    // The whole reader is read into memory first. If reading throws, the IOException propagates
    // before the text area is touched, so the previous content stays.
    String text = IOUtil.read(pageContent).toString();
    if (text.isEmpty() && !useInitialContentIfEmpty) {
      text = "";
    }
    // setText replaces all content in one call and fires removal and insertion edits into the undo
    // manager.
    content.setText(text);
    content.setCaretPosition(0);
    // Clearing the history after setText stops undo from reverting to the text shown before the
    // load.
    undoManager.discardAllEdits();
    // The flag is never reset, so isInitialized stays true after the first load.
    initialized = true;
  }

  /**
   * @return The editor the page belongs to.
   */
  public EditorBase getEditor() {
    return editor;
  }

  /**
   * @return The page ID.
   */
  @Override
  public String getPageID() {
    return PAGE_ID;
  }

  /**
   * @return The document access, <code>null</code> until the document is loaded.
   */
  public AuthorAccess getAuthorAccess() {
    return authorAccess;
  }

  /**
   * @param authorAccess The document access.
   */
  public void setAuthorAccess(AuthorAccess authorAccess) {
    // Stored as given with no null check; getAuthorAccess returns whatever was last set.
    this.authorAccess = authorAccess;
  }

  /**
   * @return The viewport, <code>null</code> until the document is loaded.
   */
  public TagModel getViewport() {
    return viewport;
  }

  /**
   * @param viewport The viewport.
   */
  public void setViewport(TagModel viewport) {
    // The viewport also drives getBookMarkable, which casts it when it supports bookmarks.
    this.viewport = viewport;
  }

  /**
   * @return The page component.
   */
  public JComponent getSwingComponent() {
    return component;
  }

  /**
   * @return The component holding the bookmarks, <code>null</code> until the document is loaded.
   */
  public Bookmarkable getBookMarkable() {
    // Gives null both before the viewport is set and when the viewport does not implement
    // Bookmarkable.
    return viewport instanceof Bookmarkable ? (Bookmarkable) viewport : null;
  }

  /**
   * @param show <code>true</code> to show the breadcrumb.
   */
  public void showBreadCrumbPanel(boolean show) {
    breadCrumbPanelShown = show;
    // Only the flag changes; revalidate asks the panel to lay itself out again.
    component.revalidate();
  }

  /**
   * @return <code>true</code> if the breadcrumb is shown.
   */
  public boolean isBreadCrumbPanelShown() {
    return breadCrumbPanelShown;
  }

  /**
   * @param show <code>true</code> to show the position in the DITA map.
   */
  public void showPositionInMapPanel(boolean show) {
    positionInMapPanelShown = show;
    component.revalidate();
  }

  /**
   * @return <code>true</code> if the position in the DITA map is shown.
   */
  public boolean isPositionInMapPanelShown() {
    return positionInMapPanelShown;
  }

  /**
   * @param color The colour of the caret proximity highlight, <code>null</code> for none.
   */
  public void setCaretProximityHighlightColor(Color color) {
    caretProximityHighlightColor = color;
    // null is accepted and stored; the repaint happens either way.
    component.repaint();
  }

  /**
   * @return The colour of the caret proximity highlight, <code>null</code> for none.
   */
  public Color getCaretProximityHighlightColor() {
    return caretProximityHighlightColor;
  }

  /**
   * The background colour option changed: the page is painted again.
   */
  public void backgroundColorChanged() {
    component.repaint();
  }

  /**
   * The attributes the outline shows changed: the page is painted again.
   */
  public void outlinerPrefferedAttributesListChanged() {
    component.repaint();
  }

  /**
   * @param font The default font.
   */
  public void setDefaultAuthorFont(Font font) {
    defaultAuthorFont = font;
    // The font is stored and also applied to the panel itself.
    component.setFont(font);
    component.repaint();
  }

  /**
   * @return The default font, <code>null</code> if not set.
   */
  public Font getDefaultAuthorFont() {
    return defaultAuthorFont;
  }

  /**
   * @param color The colour of the selected text.
   */
  public void setEditorSelectedTextColor(Color color) {
    editorSelectedTextColor = color;
    component.repaint();
  }

  /**
   * @return The colour of the selected text, <code>null</code> if not set.
   */
  public Color getEditorSelectedTextColor() {
    return editorSelectedTextColor;
  }

  /**
   * @param calloutsOptions What the callouts show.
   */
  public void setCalloutsOptions(CalloutsOptions calloutsOptions) {
    this.calloutsOptions = calloutsOptions;
    component.repaint();
  }

  /**
   * @return What the callouts show, <code>null</code> if not set.
   */
  public CalloutsOptions getCalloutsOptions() {
    return calloutsOptions;
  }

  /**
   * Adds an action of the page.
   *
   * @param action The action.
   * @param global <code>true</code> to register it in the main window too.
   */
  protected void addAction(ApplicationAction action, boolean global) {
    // Actions are keyed by tag, so a second action with the same tag replaces the first. A later
    // non-global add leaves an earlier global entry with that tag in globalActions.
    actions.put(action.getTag(), action);
    if (global) {
      globalActions.put(action.getTag(), action);
    }
  }

  /**
   * @param actionID The action tag.
   * @param category The category, <code>null</code> for any.
   *
   * @return The action, <code>null</code> if the page has none.
   */
  @Override
  public AbstractAction getAction(String actionID, String category) {
    ApplicationAction action = actions.get(actionID);
    // A null category accepts any action. Otherwise the categories must match: an action in
    // category "edit" requested with "view" gives null.
    if (action != null && category != null && !category.equals(action.getCategory())) {
      action = null;
    }
    return action;
  }

  /**
   * @return <code>true</code> if the action is also registered in the main window.
   */
  protected boolean isGlobalAction(String actionID) {
    // The lookup is by tag, so it is true for any tag ever added as global, even if a later
    // non-global action replaced it in actions.
    return globalActions.containsKey(actionID);
  }

  /**
   * @param isError <code>true</code> for a search over the reported problems.
   *
   * @return What the Find actions search in, <code>null</code> until the document is loaded.
   */
  public SearchableText createSearchable(boolean isError) {
    // Returns null whatever the flag; there is no searchable view of the content.
    return null;
  }

  /**
   * @return <code>true</code> to show the processing instructions as placeholders.
   */
  protected boolean isHandlePIPlaceholders() {
    // Protected defaults give subclasses a single place to override these behaviour switches.
    return true;
  }

  /**
   * @return <code>true</code> to add end boxes for the intelligent selection.
   */
  protected boolean isEnableAddEndSentinelBoxesForIntelligentSelection() {
    return true;
  }

  /**
   * @param reader The document content.
   *
   * @return <code>true</code> if the document is empty and the page starts with no content.
   */
  protected boolean decideEmptyInit(NonCloseableReader reader) {
    // The default never treats a document as empty, so the reader is not consulted.
    return false;
  }

  /**
   * @return <code>true</code> to show the content of the map references.
   */
  public boolean shouldExpandMapReferences() {
    return true;
  }

  @Override
  public String getHelpPageID() {
    return "editing-xml-documents-author";
  }

  @Override
  public boolean isInitialized() {
    // True from the first completed loadPage onwards.
    return initialized;
  }

  @Override
  public void pageWasSelected(boolean asActivePage) {
    // Focus is requested only when the page becomes the active one; other selections leave focus
    // where it is.
    if (asActivePage) {
      content.requestFocusInWindow();
    }
  }

  @Override
  public void editorPageDeactivated() {
    // The page keeps its state while another page is shown.
  }

  @Override
  public void reconfigureReadOnly() {
    // Only repaints; the text area stays non-editable whatever the read-only state.
    content.repaint();
  }

  @Override
  public NonCloseableReader createReader(boolean forValidation) {
    // The reader wraps a snapshot of the current text, and the validation flag does not change
    // what is read.
    return new NonCloseableStringReader(content.getText());
  }

  @Override
  public int getContentLength() {
    return content.getDocument().getLength();
  }

  @Override
  public String getSelectedText() {
    // JTextComponent.getSelectedText gives null when nothing is selected.
    return content.getSelectedText();
  }

  @Override
  public ElementIterator getElementIterator() {
    return null;
  }

  @Override
  public Object getExpansionModel() {
    return null;
  }

  @Override
  public void restoreExpansionModel(Object model) {
    // The page has no folding.
  }

  @Override
  public Anchor createAnchor(int offset) {
    // The anchor is a lambda that always reports this fixed offset; it does not move when text is
    // inserted or removed before it.
    return () -> offset;
  }

  @Override
  public Anchor getCaretPosition() {
    // A snapshot of the caret at the time of the call, built through createAnchor.
    return createAnchor(content.getCaretPosition());
  }

  @Override
  public void setCaretPosition(Anchor pos, boolean retainSelection) {
    // Clamps into the range 0 to the content length. With length 120, an anchor at 500 goes to 120
    // and one at -3 goes to 0.
    int offset = Math.max(0, Math.min(pos.getOffset(), getContentLength()));
    if (retainSelection) {
      // moveCaretPosition keeps the selection mark, so the selection runs from the old mark to the
      // new offset.
      content.moveCaretPosition(offset);
    } else {
      content.setCaretPosition(offset);
    }
  }

  @Override
  public int getPosition(Anchor anchor) {
    // Unlike setCaretPosition, this does not clamp: a null anchor or an offset outside the range 0
    // to the length gives -1.
    int offset = anchor != null ? anchor.getOffset() : -1;
    return offset >= 0 && offset <= getContentLength() ? offset : -1;
  }

  @Override
  public void showLocation(DocumentPositionedInfo docLoc, boolean focus, boolean select) {
    try {
      int line = Math.max(docLoc.getLine(), 1) - 1;
      // A line past the last one leaves the caret where it was.
      if (line < content.getLineCount()) {
        int start = content.getLineStartOffset(line) + Math.max(docLoc.getColumn() - 1, 0);
        // A column past the line's end stops at that end instead of running into the next line.
        start = Math.min(start, content.getLineEndOffset(line));
        content.setCaretPosition(start);
        // A selection is made only when asked and when the location has a positive length; its end
        // is clamped to the content length.
        if (select && docLoc.getLength() > 0) {
          content.moveCaretPosition(Math.min(start + docLoc.getLength(), getContentLength()));
        }
      }
    } catch (javax.swing.text.BadLocationException e) {
      // The location is out of the document.
    }
    // Focus is requested even when the location fell outside the text.
    if (focus) {
      content.requestFocusInWindow();
    }
  }

  @Override
  public Adjustable getAdjustable(boolean vertical) {
    // Each call builds a new scroll bar that is not connected to the text area or its scrolling.
    return new JScrollBar(vertical ? JScrollBar.VERTICAL : JScrollBar.HORIZONTAL);
  }

  @Override
  public Object addHighlight(String layer, int line, int column, HighlightAttributes attr,
      boolean ignoreAlreadyHighlighted) {
    // The tag is a fresh array, so it is equal only to itself, and removeHighlight must be given
    // this exact object. ignoreAlreadyHighlighted is not consulted, so repeated calls add separate
    // tags.
    Object tag = new Object[] {line, column, attr};
    // The layer's list is created on first use.
    highlights.computeIfAbsent(layer, k -> new ArrayList<Object>()).add(tag);
    return tag;
  }

  @Override
  public Object addHighlight(DocumentPositionedInfo docLoc, String layer, HighlightAttributes attr,
      boolean ignoreAlreadyHighlighted) {
    // Only line and column are carried over; the location's length is not kept.
    return addHighlight(layer, docLoc.getLine(), docLoc.getColumn(), attr, ignoreAlreadyHighlighted);
  }

  @Override
  public void removeHighlight(String layer, Object highlightTag) {
    List<Object> tags = highlights.get(layer);
    if (tags != null) {
      // An unknown layer or tag is ignored. An emptied list stays in the map until
      // removeAllHighlights.
      tags.remove(highlightTag);
    }
  }

  @Override
  public void removeAllHighlights(String layer) {
    // Drops the layer's whole list, so the next addHighlight creates a new one.
    highlights.remove(layer);
  }

  @Override
  public UndoManager getUndoManager() {
    return undoManager;
  }

  @Override
  public boolean canUndo() {
    return undoManager.canUndo();
  }

  @Override
  public boolean canRedo() {
    return undoManager.canRedo();
  }

  @Override
  public void undo() {
    // The check avoids the CannotUndoException UndoManager throws when nothing can be undone.
    if (undoManager.canUndo()) {
      undoManager.undo();
    }
  }

  @Override
  public void redo() {
    // Same guard for redo, so an empty redo history is a silent no-op.
    if (undoManager.canRedo()) {
      undoManager.redo();
    }
  }

  @Override
  public void postEdit(UndoableEdit edit) {
    // External edits join the same history as the text area's own edits.
    undoManager.addEdit(edit);
  }

  @Override
  public void discardAllUndoableEdits() {
    undoManager.discardAllEdits();
  }

  @Override
  public DockableViewer getAdditionalDockableViewer(int index) {
    return null;
  }

  @Override
  public CompletionListener getCCManager() {
    return null;
  }

  @Override
  public void print(boolean selectedOnly) {
    try {
      // JTextComponent.print shows a print dialog and prints the whole text, whatever selectedOnly
      // says. A PrinterException is swallowed.
      content.print();
    } catch (PrinterException e) {
      // The user sees the printing problem in the print dialog.
    }
  }

  @Override
  public void addCaretListener(CaretListener listener) {
    // Listeners are attached directly to the text area, so they see every caret move, including
    // those made by loadPage.
    content.addCaretListener(listener);
  }

  @Override
  public void removeCaretListener(CaretListener listener) {
    content.removeCaretListener(listener);
  }

  @Override
  public void setVisibleBookmarkStripe(boolean visible) {
    // The flag is only stored; the panel is not repainted or laid out again.
    bookmarkStripeVisible = visible;
  }

  @Override
  public void setVisibleRangeRuller(boolean visible) {
    rangeRulerVisible = visible;
  }

  /**
   * @return <code>true</code> if the bookmark stripe is shown.
   */
  public boolean isBookmarkStripeVisible() {
    return bookmarkStripeVisible;
  }

  /**
   * @return <code>true</code> if the range ruler is shown.
   */
  public boolean isRangeRulerVisible() {
    return rangeRulerVisible;
  }

  @Override
  public MarkersManager getMarkersManager() {
    return null;
  }
}
