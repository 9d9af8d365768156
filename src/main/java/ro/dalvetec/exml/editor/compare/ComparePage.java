/*
 * Hosts a pair of compared editors in one page and forwards most page operations to whichever side
 * is active. Each forwarding method finds the side through getActiveDiffEditor, which reads the
 * panel's left-active flag, then takes that editor's current page. When either is missing it
 * returns a neutral value (null, 0, -1, false) or does nothing. showLocation and
 * requestFocusInPage share state: the editor that displayed a location is kept in
 * pendingLocationEditor, and the next focus request focuses it once and clears it. The constructor
 * registers the Find All and both Validate actions, and these act only on the active side.
 */
package ro.dalvetec.exml.editor.compare;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.text.BadLocationException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.contentcompletion.CompletionListener;
import ro.dalvetec.diff.ui.DiffEditorInterface;
import ro.dalvetec.diff.ui.files.ComparisonFilesView;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.Anchor;
import ro.dalvetec.exml.editor.ElementIterator;
import ro.dalvetec.exml.editor.PageLoadOptions;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.PageContext;
import ro.dalvetec.exml.editor.EditorPage2;
import ro.dalvetec.exml.editor.DockableViewer;
import ro.dalvetec.exml.editor.EditorPageAction;
import ro.dalvetec.exml.editor.projecteditingstate.MarkLocation;
import ro.dalvetec.exml.editor.AbstractEditorPage;
import ro.dalvetec.exml.editor.validate.ValidatableEditor;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeChecker;
import ro.dalvetec.exml.editor.HighlightAttributes;
import ro.dalvetec.exml.workspace.api.editor.page.WSEditorPage;
import ro.dalvetec.find.SearchableText;
import ro.dalvetec.find.ui.FindAllDialog;
import ro.dalvetec.find.ui.FindAllSupport;
import ro.dalvetec.find.FindAllSearchable;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.toolbar.ToolBarBuilder;
import ro.dalvetec.ui.application.menu.SortMenu;
import ro.dalvetec.ui.application.action.ApplicationAction;
import ro.dalvetec.ui.marks.Bookmarkable;
import ro.dalvetec.ui.dnd.DropHandler;

/**
 * A page that hosts the comparison of two files.
 */
public class ComparePage extends AbstractEditorPage {
  
  /** The component that contains the comparison editor pair */
  private final ComparisonFilesView diffPanel;
  /** Which editor has a pending location set. */
  private DiffEditorInterface pendingLocationEditor;
  /** The page access. */
  private ComparePageAccess pageAccess;
  
  
  /**
   * Constructor.
   * @param diffPanel The component that contains the comparison editor pair.
   */
  public ComparePage(EditorBase parentEditor, ComparisonFilesView diffPanel) {
    super(parentEditor, false);
    this.diffPanel = diffPanel;
    // Both Validate actions come from one builder and differ only in name, icons and the
    // ValidatableEditor method they call.
    addAction(createFindAllAction());
    addAction(createValidateAction("Validate", "/images/Validate24.png", "/images/Validate16.png", ValidatableEditor::resetCacheAndValidate));
    addAction(createValidateAction("Validate_cached", "/images/ValidateCached24.png", "/images/ValidateCached16.png", ValidatableEditor::validateDocument));
  }


  /**
   * Creates a "Validate" action.
   * 
   * @param actionName Name of the action.
   * @param iconBig Big icon path.
   * @param iconSmall Small icon path.
   * @param action The core of the action.
   * 
   * @return The action (never null).
   */
  private ApplicationAction createValidateAction(
      String actionName, String iconBig, String iconSmall, Consumer<ValidatableEditor> action) {
    // The enabled state is computed on every isEnabled call rather than stored, so it follows
    // changes of the active side and of its visibility.
    return new ApplicationAction(messages, actionName, Icons.getIcon(iconBig), Icons.getIcon(iconSmall), "Validate") {
      @Override
      protected void exe(ActionEvent e) {
        // The editor is looked up again at execution time; when no visible validatable side
        // exists, the action does nothing.
        ValidatableEditor editor = getValidatableEditor();
        if (editor != null) {
          action.accept(editor);
        }
      }
      @Override
      public boolean isEnabled() {
        return getValidatableEditor() != null;
      }
    };
  }


  /**
   * @return The validatable (and visible) editor, if any. Otherwise, null.
   */
  private ValidatableEditor getValidatableEditor() {
    DiffEditorInterface activeEditor = getActiveDiffEditor();
    // Both conditions must hold: the active editor implements ValidatableEditor and its side is
    // visible. For example, an active left editor that is hidden yields null, which disables both
    // Validate actions.
    return activeEditor instanceof ValidatableEditor && isComparisonActive() ?
        (ValidatableEditor) activeEditor : null;
  }


  /**
   * @return True if the active side of the comparison is visible.
   */
  private boolean isComparisonActive() {
    // Visibility is checked on the same side that getActiveDiffEditor picks, so the two methods
    // always refer to the same editor.
    return diffPanel.isLeftEditorActive() ? diffPanel.isLeftEditorVisible() : diffPanel.isRightEditorVisible();
  }


  /**
   * Creates a "Find All" action.
   * 
   * @return The action, never null.
   */
  private ApplicationAction createFindAllAction() {
    return new ApplicationAction(messages, "Find_all", "Find") {
      @Override
      protected void exe(ActionEvent e) {
        runFindAll(e);
      }
    };
  }


  /**
   * Runs the "Find All" action.
   * 
   * @param e The action event.
   */
  private void runFindAll(ActionEvent e) {
    // The searchable comes from the active page. A null result, or one that does not support
    // find-all, makes the action do nothing.
    SearchableText searchable = createSearchable(false);
    if (searchable instanceof FindAllSearchable) {
      // Reuse the Find dialog if it is already visible.
      FindAllDialog findAllDialog = FindAllDialog.getInstance();
      if (findAllDialog.isVisible()) {
        // With the dialog visible, the search text is the active side's selection. If nothing is
        // selected (null or empty), it falls back to FindAllSupport's initial text for this
        // searchable. The dialog's own find-all action then runs with the same event.
        String toSearch = getSelectedText();
        if (toSearch == null || toSearch.isEmpty()) {
          toSearch = FindAllSupport.getInitialSearchText(searchable);
        }
        findAllDialog.setTextToFind(toSearch, true);
        findAllDialog.getFindAllAction().actionPerformed(e);
      } else {
        // Without dialog.
        FindAllSupport.findAll((FindAllSearchable) searchable);
      }
    }
  }

  /**
   * @return The active editor, if any. Else, null.
   */
  private DiffEditorInterface getActiveDiffEditor() {
    // Every delegating method depends on this choice. Whenever the left side is not marked active,
    // the right editor is returned, so the right side is the default.
    return diffPanel.isLeftEditorActive() ? diffPanel.getLeftEditor() : diffPanel.getRightEditor();
  }
  
  /**
   * @return The current document page. 
   */
  private EditorPage2 getActiveEditorPage() {
    DiffEditorInterface diffEditor = getActiveDiffEditor();
    // The page is looked up on each call, so callers follow a switch of the active side instead of
    // keeping an old page.
    return diffEditor != null ? diffEditor.getCurrentEditorPage() : null;
  }


  /**
   * @return True if one of the editors in the pair has focus.
   */
  public boolean isAnyEditorFocused() {
    // Unlike most methods here, focus is tested on both sides, not only the active one;
    // ComparePageAccess.hasFocus reports this result.
    return isEditorFocused(diffPanel.getLeftEditor()) || isEditorFocused(diffPanel.getRightEditor());
  }


  /**
   * @param diffEditor The editor to test.
   * 
   * @return True if the given editor has focus.
   */
  private static boolean isEditorFocused(DiffEditorInterface diffEditor) {
    return diffEditor != null && diffEditor.hasFocus();
  }

  @Override
  public String getPageID() {
    return "Compare";
  }
  
  @Override
  public String getTitleTag() {
    return "Compare";
  }

  @Override
  public String getToolTip() {
    return messages.getString("Compare_files");
  }

  @Override
  public Icon getIcon() {
    return Icons.getIcon("/images/DiffFiles16.png");
  }

  @Override
  public String getHelpPageID() {
    return "file-comparison";
  }
  
  /**
   * @return The page access component.
   */
  @Override
  public WSEditorPage getPageAccess() {
    // Created on first request and then reused, so later calls return the same access object for
    // this page.
    if (pageAccess == null) {
      pageAccess = new ComparePageAccess(this);
    }
    
    return pageAccess;
  }

  @Override
  protected void initPageComponents(PageContext pageContext) {
    // The comparison panel fills the whole page and is the only component this page adds.
    setLayout(new BorderLayout());
    add(diffPanel, BorderLayout.CENTER);
  }

  @Override
  protected void loadPageData(URL contentLocation, Reader contentReadAhead, PageLoadOptions options) throws IOException {}

  @Override
  protected void setDefaultOptions() {}

  @Override
  public boolean isInitialized() {
    return pageInitialized;
  }

  @Override
  public void pageWasSelected(boolean asActivePage) {
    // Only the active side's page is told about the selection; the other side is not notified.
    EditorPage2 editorPage = getActiveEditorPage();
    if (editorPage != null) {
      editorPage.pageWasSelected(asActivePage);
    }
  }

  @Override
  public void editorPageDeactivated() {
    EditorPage2 editorPage = getActiveEditorPage();
    if (editorPage != null) {
      editorPage.editorPageDeactivated();
    }
  }

  @Override
  public void reconfigureReadOnly() {
    EditorPage2 editorPage = getActiveEditorPage();
    if (editorPage != null) {
      editorPage.reconfigureReadOnly();
    }
  }

  @Override
  public DocumentTypeChecker createDocumentTypeChecker() {
    return null;
  }

  @Override
  public void setUsedFont(Font font) {}

  @Override
  public NonCloseableReader createReader(boolean n) {
    EditorPage2 editorPage = getActiveEditorPage();
    return editorPage != null ? editorPage.createReader(n) : null;
  }

  @Override
  public int getContentLength() {
    EditorPage2 editorPage = getActiveEditorPage();
    // With no active page the length is 0, as for an empty document.
    return editorPage != null ? editorPage.getContentLength() : 0;
  }

  @Override
  public String getSelectedText() {
    EditorPage2 editorPage = getActiveEditorPage();
    // null when there is no active page, the same as when nothing is selected in one.
    return editorPage != null ? editorPage.getSelectedText() : null;
  }

  @Override
  public ElementIterator getElementIterator() {
    EditorPage2 editorPage = getActiveEditorPage();
    return editorPage != null ? editorPage.getElementIterator() : null;
  }

  @Override
  public Object getExpansionModel() {
    EditorPage2 editorPage = getActiveEditorPage();
    // The expansion model saved here belongs to the active side only, and restoreExpansionModel
    // gives it back to whichever side is active at that later time.
    return editorPage != null ? editorPage.getExpansionModel() : null;
  }

  @Override
  public void restoreExpansionModel(Object m) {
    EditorPage2 editorPage = getActiveEditorPage();
    if (editorPage != null) {
      editorPage.restoreExpansionModel(m);
    }
  }

  @Override
  public Anchor createAnchor(int offset) {
    EditorPage2 editorPage = getActiveEditorPage();
    // Anchors, caret and positions all refer to the active side's document, so an anchor made
    // while one side is active means nothing on the other side.
    return editorPage != null ? editorPage.createAnchor(offset) : null;
  }

  @Override
  public Anchor getCaretPosition() {
    EditorPage2 editorPage = getActiveEditorPage();
    return editorPage != null ? editorPage.getCaretPosition() : null;
  }

  @Override
  public void setCaretPosition(Anchor pos, boolean retainSelection) {
    EditorPage2 editorPage = getActiveEditorPage();
    if (editorPage != null) {
      editorPage.setCaretPosition(pos, retainSelection);
    }
  }

  @Override
  public int getPosition(Anchor anchor) {
    EditorPage2 editorPage = getActiveEditorPage();
    // -1 signals that no position exists when there is no active page.
    return editorPage != null ? editorPage.getPosition(anchor) : -1;
  }

  @Override
  protected void showLocation(DocumentPositionedInfo docLoc, boolean p) {
    // The field is cleared first, so a lookup that finds no editor or no page leaves nothing from
    // an earlier call for requestFocusInPage to use.
    pendingLocationEditor = null;

    // The system ID picks the side; when DiffUrls gives no side, the location goes to the active
    // editor.
    DiffEditorInterface destinationEditor = getEditorForSystemID(docLoc.getSystemID());
    if (destinationEditor != null &&
        showLocationIn(destinationEditor, docLoc, p)) {
      // The editor is remembered only when the location was actually shown, that is, when it had a
      // current page.
      pendingLocationEditor = destinationEditor;
    }
  }


  /**
   * Shows the given location in the given editor.
   * @param diffEditor The editor to display the location in.
   * @param docLoc The location to display.
   * @param focus The flag passed on to the editor page.
   * 
   * @return True if the location was displayed.
   */
  private static boolean showLocationIn(DiffEditorInterface diffEditor, DocumentPositionedInfo docLoc, boolean focus) {
    // The location's system ID is replaced with the editor's own URL for the duration of the call,
    // so the page receives a location naming its own document. When the editor has no URL, the ID
    // is left unchanged.
    EditorPage2 editorPage = diffEditor.getCurrentEditorPage();
    if (editorPage != null) {
      URL editorLocation = diffEditor.getEditorLocation();
      String systemID = docLoc.getSystemID();
      try {
        if (editorLocation != null) {
          docLoc.setSystemID(editorLocation.toExternalForm());
        }
        editorPage.showLocation(docLoc, focus, false);
      } finally {
        // docLoc is the caller's object and is changed in place, so its original system ID is put
        // back even if showLocation throws.
        docLoc.setSystemID(systemID);
      }
    }
    // True exactly when a current page existed, whether or not the editor had a URL.
    return editorPage != null;
  }


  /**
   * Finds the editor that the given system ID corresponds to.
   * 
   * @param systemID The system ID to match.
   * 
   * @return The matching editor.
   */
  private DiffEditorInterface getEditorForSystemID(String systemID) {
    DiffEditorInterface editor;
    // The result has three states: TRUE selects the left editor, FALSE the right one, and null
    // falls back to the active side.
    Boolean isLeft = DiffUrls.getSide(systemID);
    if (isLeft == null) {
      editor = getActiveDiffEditor();
    } else {
      editor = isLeft.booleanValue() ? diffPanel.getLeftEditor() : diffPanel.getRightEditor();
    }
    return editor;
  }
  
  @Override
  public void requestFocusInPage() {
    // A pending editor from showLocation wins over the active one and is used up here, so only the
    // first focus request after showing a location goes to it; later requests follow the active
    // side.
    DiffEditorInterface diffEditor = pendingLocationEditor != null ?
        pendingLocationEditor : getActiveDiffEditor();
    pendingLocationEditor = null;
    
    if (diffEditor != null) {
      focusEditor(diffEditor);
    }
  }


  /**
   * Focuses the given editor.
   * @param diffEditor The editor to focus.
   */
  static void focusEditor(DiffEditorInterface diffEditor) {
    // Focus goes to the page component when there is one, so it lands in the editor content;
    // otherwise the editor itself is focused. The method is static and package-private, so it can
    // be used in this package without a page instance.
    JComponent component = diffEditor.getPageComponent();
    if (component != null) {
      component.requestFocusInWindow();
    } else {
      diffEditor.requestFocusInWindow();
    }
  }

  @Override
  public Adjustable getAdjustable(boolean vertical) {
    EditorPage2 editorPage = getActiveEditorPage();
    return editorPage != null ? editorPage.getAdjustable(vertical) : null;
  }
  
  @Override
  public SearchableText createSearchable(boolean usePageSearchables) {
    EditorPage2 editorPage = getActiveEditorPage();
    // Only AbstractEditorPage pages can supply a searchable. Any other page type, or no page,
    // gives null, which makes runFindAll do nothing.
    return editorPage instanceof AbstractEditorPage ? 
        ((AbstractEditorPage)editorPage).createSearchable(usePageSearchables) : null;
  }

  @Override
  public Object addHighlight(String layer, int line, int column, HighlightAttributes attr,
      boolean ignoreAlreadyHighlighted) throws BadLocationException {
    EditorPage2 editorPage = getActiveEditorPage();
    // Highlights are added to and removed from the active side only; a tag returned here should be
    // removed while the same side is active.
    return editorPage != null ? 
        editorPage.addHighlight(layer, line, column, attr, ignoreAlreadyHighlighted) : null;
  }

  @Override
  public Object addHighlight(DocumentPositionedInfo docLoc, String layer,
      HighlightAttributes attr, boolean ignoreAlreadyHighlighted) throws BadLocationException {
    EditorPage2 editorPage = getActiveEditorPage();
    return editorPage != null ? 
        editorPage.addHighlight(docLoc, layer, attr, ignoreAlreadyHighlighted) : null;
  }
  
  @Override
  public void removeHighlight(String layer, Object highlightTag) {
    EditorPage2 editorPage = getActiveEditorPage();
    if (editorPage != null) {
      editorPage.removeHighlight(layer, highlightTag);
    }
  }
  
  @Override
  public void removeAllHighlights(String layer) {
    EditorPage2 editorPage = getActiveEditorPage();
    if (editorPage != null) {
      editorPage.removeAllHighlights(layer);
    }
  }
  
  @Override
  public UndoManager getUndoManager() {
    DiffEditorInterface editor = getActiveDiffEditor();
    // The undo manager is taken from the diff editor itself, while canUndo, undo, redo and
    // postEdit go through its current page.
    return editor != null ? editor.getUndoManager() : null;
  }

  @Override
  public boolean canUndo() {
    EditorPage2 editorPage = getActiveEditorPage();
    // false when there is no active page, so undo and redo appear unavailable.
    return editorPage != null && editorPage.canUndo();
  }
  
  @Override
  public boolean canRedo() {
    EditorPage2 editorPage = getActiveEditorPage();
    return editorPage != null && editorPage.canRedo();
  }

  @Override
  public void undo() {
    EditorPage2 editorPage = getActiveEditorPage();
    if (editorPage != null) {
      editorPage.undo();
    }
  }
  
  @Override
  public void redo() {
    EditorPage2 editorPage = getActiveEditorPage();
    if (editorPage != null) {
      editorPage.redo();
    }
  }

  @Override
  public void postEdit(UndoableEdit edit) {
    EditorPage2 editorPage = getActiveEditorPage();
    if (editorPage != null) {
      // The edit is posted to the active side's page, so it joins that side's undo history.
      editorPage.postEdit(edit);
    }
  }

  @Override
  public void discardAllUndoableEdits() {
    EditorPage2 editorPage = getActiveEditorPage();
    if (editorPage != null) {
      editorPage.discardAllUndoableEdits();
    }
  }

  @Override
  public void markSaveOperationEdit() {}

  @Override
  public void resetSavedOperationEdit() {}
  
  @Override
  public DockableViewer getAdditionalDockableViewer(int index) {
    EditorPage2 editorPage = getActiveEditorPage();
    return editorPage != null ? editorPage.getAdditionalDockableViewer(index) : null;
  }

  @Override
  public CompletionListener getCCManager() {
    EditorPage2 editorPage = getActiveEditorPage();
    return editorPage != null ? editorPage.getCCManager() : null;
  }
  
  @Override
  public AbstractAction getAction(String category, String id) {
    // Actions registered on this page (Find All and the two Validate actions) take priority; only
    // when none matches is the active side's page asked. Each delegated EditorPageAction is
    // prepared for delegation on every lookup before it is returned.
    AbstractAction action = super.getAction(category, id);
  
    if (action == null) {
      EditorPage2 editorPage = getActiveEditorPage();
      if (editorPage != null) {
        action = editorPage.getAction(category, id);
        if (action instanceof EditorPageAction) {
          ((EditorPageAction) action).prepareForDelegation();
        }
      }
    }
    
    return action;
  }
  
  @Override
  public boolean isToolbarAvailable(String id) {
    // This page offers no toolbars, so the two builder methods below return null.
    return false;
  }
  
  @Override
  public ToolBarBuilder getToolbarComponents(String toolBarID) {
    return null;
  }

  @Override
  public ToolBarBuilder getToolbarComponentsContainer(String toolBarID, List<String[]> context) {
    return null;
  }
  
  @Override
  public boolean isExtensionMenuAvailable() {
    return false;
  }

  @Override
  public void updateExtensionMenu(SortMenu menu) {}

  @Override
  public List getPluggableMenuActions() {
    // No pluggable menu actions; an empty list rather than null.
    return Collections.emptyList();
  }

  @Override
  public void print(boolean selectedOnly) {
    EditorPage2 editorPage = getActiveEditorPage();
    if (editorPage != null) {
      // Printing covers only the active side's document.
      editorPage.print(selectedOnly);
    }
  }

  @Override
  public Bookmarkable getBookMarkable() {
    // No bookmarks are kept on this page, so the location map is always empty.
    return null;
  }

  @Override
  public Map<String, MarkLocation> getAllBookMarksLocations() {
    return Collections.emptyMap();
  }

  /**
   * Reverting reloads the descriptor of the parent editor instead of reloading content on this
   * page; the parent must be a DiffEditor for the cast to succeed.
   */
  @Override
  protected void revertInternal() throws IOException {
    ((DiffEditor)parentEditor).reloadDescriptor();
  }

  @Override
  public void addDropHandler(DropHandler listener) {}

  @Override
  public void removeDropHandler(DropHandler listener) {}

  @Override
  public void putProperties(Map properties) {}

  @Override
  protected void setAlwaysShowValidationStatusPanel(boolean showViolationsPanel) {}

}
