/*
 * Base panel for one page of an editor, whose components are created on the first initPage or
 * loadPage call. loadPage always runs initPage before loadPageData. initPage runs
 * setDefaultOptions, initPageComponents and setAlwaysShowValidationStatusPanel in that order
 * exactly once. Subclasses can therefore count on the options being set before the components are
 * built, and on the components existing when the status panel is configured. The page also keeps
 * its actions, looked up by category and tag, and its caret listeners, which subclasses reach
 * through getCaretListeners. The remaining page behaviour comes from the abstract methods.
 */
package ro.dalvetec.exml.editor;

import java.awt.Font;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.event.CaretListener;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.markers.MarkersManager;
import ro.dalvetec.exml.editor.projecteditingstate.MarkLocation;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeChecker;
import ro.dalvetec.exml.workspace.api.editor.page.WSEditorPage;
import ro.dalvetec.find.SearchableText;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.application.action.ApplicationAction;
import ro.dalvetec.ui.application.menu.SortMenu;
import ro.dalvetec.ui.dnd.DropHandler;
import ro.dalvetec.ui.marks.Bookmarkable;
import ro.dalvetec.ui.toolbar.ToolBarBuilder;

/**
 * The base of the editor pages: a panel of an editor, created on first use, with the actions it
 * offers by category and id. Subclasses build the components, load the content and answer the
 * page queries.
 */
public abstract class AbstractEditorPage extends JPanel implements EditorPage2 {

  /**
   * Translator.
   */
  protected static final Translator messages = I18nManager.getTranslator();

  /**
   * The editor that holds the page.
   */
  protected final EditorBase parentEditor;

  /**
   * <code>true</code> once the page components are created.
   */
  protected boolean pageInitialized;

  /**
   * <code>true</code> if the page shows the validation status panel.
   */
  private final boolean hasValidationStatusPanel;

  /**
   * The actions of the page.
   */
  private final List<ApplicationAction> actions = new ArrayList<ApplicationAction>();

  /**
   * The caret listeners.
   */
  private final List<CaretListener> caretListeners = new ArrayList<CaretListener>();

  /**
   * Constructor.
   *
   * @param parentEditor The editor that holds the page.
   * @param hasValidationStatusPanel <code>true</code> if the page shows the validation status panel.
   */
  protected AbstractEditorPage(EditorBase parentEditor, boolean hasValidationStatusPanel) {
    // Kept for the life of the page; loadPage passes it on in the PageContext given to initPage.
    this.parentEditor = parentEditor;
    // Fixed at construction and applied once, when the components are first created.
    this.hasValidationStatusPanel = hasValidationStatusPanel;
  }

  /**
   * @return The editor that holds the page.
   */
  public EditorBase getParentEditor() {
    return parentEditor;
  }

  /**
   * @return <code>true</code> if the page shows the validation status panel.
   */
  public boolean hasValidationStatusPanel() {
    // Reports the constructor value, not whether the panel is shown at this moment.
    return hasValidationStatusPanel;
  }

  /**
   * Creates the page components, once.
   *
   * @param pageContext The editor and document of the page.
   */
  public void initPage(PageContext pageContext) {
    // The flag is set only after initPageComponents returns, so a page whose creation threw is
    // built again on the next call.
    if (!pageInitialized) {
      setDefaultOptions();
      initPageComponents(pageContext);
      pageInitialized = true;
      // Called after the flag is set, with the value from the constructor, so the subclass sees a
      // fully built page.
      setAlwaysShowValidationStatusPanel(hasValidationStatusPanel);
    }
  }

  /**
   * Loads the content in the page, creating its components first if needed.
   *
   * @param contentLocation The location of the content.
   * @param contentReadAhead The content.
   * @param options How the content is loaded.
   *
   * @throws IOException If the content cannot be read.
   */
  public void loadPage(URL contentLocation, Reader contentReadAhead, PageLoadOptions options) throws IOException {
    // On the first load this builds the components with a context for this location. On later
    // loads initPage does nothing, so only the first location ever reaches initPageComponents.
    initPage(new PageContext(parentEditor, contentLocation));
    // Content loads on every call, after the components exist.
    loadPageData(contentLocation, contentReadAhead, options);
  }

  /**
   * Loads the document again from its location, dropping the changes.
   *
   * @throws IOException If the document cannot be read.
   */
  public void revert() throws IOException {
    // Does no initialization check; what reverting does before the page is built depends on the
    // subclass.
    revertInternal();
  }

  /**
   * @param action An action of the page, found again by its category and tag.
   */
  protected void addAction(ApplicationAction action) {
    // Duplicates are kept, and getAction returns whichever matching action was added first.
    actions.add(action);
  }

  /**
   * @return The actions of the page.
   */
  public List<ApplicationAction> getActions() {
    // Returns a copy, so callers can't add or remove page actions, though the actions themselves
    // are shared.
    return new ArrayList<ApplicationAction>(actions);
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorPage2#getAction(java.lang.String, java.lang.String)
   */
  @Override
  public AbstractAction getAction(String category, String id) {
    for (ApplicationAction action : actions) {
      // A null category matches any category, while a null id never matches. Example: category
      // null and id "cut" return the first action tagged "cut", whatever its category. Category
      // "Edit" and id null return null.
      if ((category == null || category.equals(action.getCategory())) && id != null && id.equals(action.getTag())) {
        return action;
      }
    }
    // No match, including an empty action list, gives null.
    return null;
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorPage2#showLocation(ro.dalvetec.document.DocumentPositionedInfo, boolean, boolean)
   */
  @Override
  public void showLocation(DocumentPositionedInfo docLoc, boolean focus, boolean select) {
    // The select flag is dropped here; only the location and the focus flag reach the subclass.
    showLocation(docLoc, focus);
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorPage2#addCaretListener(javax.swing.event.CaretListener)
   */
  @Override
  public void addCaretListener(CaretListener listener) {
    // Listeners are only stored here; nothing in this class calls them, so they run only when a
    // subclass notifies them through getCaretListeners. Adding one twice stores it twice.
    caretListeners.add(listener);
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorPage2#removeCaretListener(javax.swing.event.CaretListener)
   */
  @Override
  public void removeCaretListener(CaretListener listener) {
    // Removes the first stored occurrence; a listener that was never added is ignored.
    caretListeners.remove(listener);
  }

  /**
   * @return The caret listeners.
   */
  protected List<CaretListener> getCaretListeners() {
    // Unlike getActions, this returns the live list, so changes the caller makes affect the page.
    return caretListeners;
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorPage2#setVisibleBookmarkStripe(boolean)
   */
  @Override
  public void setVisibleBookmarkStripe(boolean visible) {
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorPage2#setVisibleRangeRuller(boolean)
   */
  @Override
  public void setVisibleRangeRuller(boolean visible) {
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorPage2#getMarkersManager()
   */
  @Override
  public MarkersManager getMarkersManager() {
    // The page has no markers by default, so callers get null unless a subclass overrides this.
    return null;
  }

  /**
   * @return The tag shown on the page tab.
   */
  public abstract String getTitleTag();

  /**
   * @return The tool tip of the page tab.
   */
  public abstract String getToolTip();

  /**
   * @return The icon of the page tab.
   */
  public abstract Icon getIcon();

  /**
   * @return The page as plugins see it.
   */
  public abstract WSEditorPage getPageAccess();

  /**
   * Creates the page components.
   *
   * @param pageContext The editor and document of the page.
   */
  protected abstract void initPageComponents(PageContext pageContext);

  /**
   * Loads the content in the page.
   *
   * @param contentLocation The location of the content.
   * @param contentReadAhead The content.
   * @param options How the content is loaded.
   *
   * @throws IOException If the content cannot be read.
   */
  protected abstract void loadPageData(URL contentLocation, Reader contentReadAhead, PageLoadOptions options) throws IOException;

  /**
   * Applies the default options before the components are created.
   */
  protected abstract void setDefaultOptions();

  /**
   * Shows a location of the document.
   *
   * @param docLoc The location.
   * @param focus <code>true</code> to focus the page.
   */
  protected abstract void showLocation(DocumentPositionedInfo docLoc, boolean focus);

  /**
   * Gives the focus to the page.
   */
  public abstract void requestFocusInPage();

  /**
   * @return Checks whether the document type changed while loading, <code>null</code> for none.
   */
  public abstract DocumentTypeChecker createDocumentTypeChecker();

  /**
   * @param font The font of the page.
   */
  public abstract void setUsedFont(Font font);

  /**
   * @param usePageSearchables <code>true</code> to search in the searchables of the page.
   *
   * @return What Find searches in, <code>null</code> if the page offers nothing.
   */
  public abstract SearchableText createSearchable(boolean usePageSearchables);

  /**
   * Marks the edit where the document was saved.
   */
  public abstract void markSaveOperationEdit();

  /**
   * Forgets the edit where the document was saved.
   */
  public abstract void resetSavedOperationEdit();

  /**
   * @param id A toolbar id.
   *
   * @return <code>true</code> if the page has that toolbar.
   */
  public abstract boolean isToolbarAvailable(String id);

  /**
   * @param toolBarID A toolbar id.
   *
   * @return The toolbar components, <code>null</code> if none.
   */
  public abstract ToolBarBuilder getToolbarComponents(String toolBarID);

  /**
   * @param toolBarID A toolbar id.
   * @param context The context of the toolbar.
   *
   * @return The toolbar container, <code>null</code> if none.
   */
  public abstract ToolBarBuilder getToolbarComponentsContainer(String toolBarID, List<String[]> context);

  /**
   * @return <code>true</code> if the page has an extension menu.
   */
  public abstract boolean isExtensionMenuAvailable();

  /**
   * @param menu The extension menu to fill.
   */
  public abstract void updateExtensionMenu(SortMenu menu);

  /**
   * @return The actions plugins add to the menus.
   */
  public abstract List getPluggableMenuActions();

  /**
   * @return The bookmarks of the page, <code>null</code> if it has none.
   */
  public abstract Bookmarkable getBookMarkable();

  /**
   * @return The bookmark locations, by bookmark.
   */
  public abstract Map<String, MarkLocation> getAllBookMarksLocations();

  /**
   * Loads the document again from its location.
   *
   * @throws IOException If the document cannot be read.
   */
  protected abstract void revertInternal() throws IOException;

  /**
   * @param listener Handles what is dropped over the page.
   */
  public abstract void addDropHandler(DropHandler listener);

  /**
   * @param listener A handler added before.
   */
  public abstract void removeDropHandler(DropHandler listener);

  /**
   * @param properties The editor properties the page keeps.
   */
  public abstract void putProperties(Map properties);

  /**
   * @param showViolationsPanel <code>true</code> to always show the validation status panel.
   */
  protected abstract void setAlwaysShowValidationStatusPanel(boolean showViolationsPanel);
}
