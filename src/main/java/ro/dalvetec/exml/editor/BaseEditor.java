/*
 * Holds the editing state of one document for a panel of pages: location, title, modified flag,
 * editable flag, status model and query parameters. Subclasses supply the pages through
 * createEditorPages, which getPages calls once, lazily, to build a map keyed by page id in
 * creation order. getCurrentPage, changePage, setEditable and initFrame all go through that map,
 * so whichever runs first creates every page. The current page id falls back to getInitialPage
 * until changePage sets it. Saving clears the modified flag, which also feeds the status model and
 * the "*" of the derived title.
 */
package ro.dalvetec.exml.editor;

import java.awt.Frame;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JPanel;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.contentcompletion.xml.CompletionHandler;
import ro.dalvetec.exml.editor.pagetext.TextPage;
import ro.dalvetec.exml.editor.status.EditorStatusModel;
import ro.dalvetec.exml.editor.validate.ValidationException2;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeProvider;
import ro.dalvetec.ui.marks.MarkerManager;
import ro.dalvetec.ui.marks.MarkerSet;
import ro.dalvetec.xml.xpath.XPathEffector;

/**
 * The base of the editors shown in the editing area: a panel holding the editor pages over one
 * document, with its location, title, modified state and status.
 */
public abstract class BaseEditor extends JPanel implements EditorBase, ro.dalvetec.ui.application.HelpPageProvider {

  /**
   * The number of editors created so far, used to number untitled documents.
   */
  private static int openFrameCount = 0;

  /**
   * The frame that holds the editor.
   */
  protected final Frame parentFrame;

  /**
   * The manager of the editor, <code>null</code> for an independent editor.
   */
  protected final EditorManager editorManager;

  /**
   * The markers of the editor.
   */
  protected final MarkerSet markerSet;

  /**
   * The marker manager.
   */
  protected final MarkerManager markerManager;

  /**
   * The content type.
   */
  private final String contentType;

  /**
   * The status.
   */
  private final EditorStatusModel statusModel = new EditorStatusModel();

  /**
   * The pages, by id; created on first use.
   */
  private Map<String, EditorPage2> pages;

  /**
   * The id of the current page.
   */
  private String currentPageID;

  /**
   * The location of the edited document.
   */
  private URL loadedURL;

  /**
   * The title shown on the tab.
   */
  private String title;

  /**
   * 1 if modified, 0 if not.
   */
  private int modifiedStatus;

  /**
   * <code>true</code> if the content can be changed.
   */
  private boolean editable = true;

  /**
   * <code>true</code> once the content is loaded.
   */
  private boolean loaded;

  /**
   * <code>true</code> once the editor is closed.
   */
  private boolean editorClosed;

  /**
   * The time stamp of the document when loaded or last saved.
   */
  private long modificationTimeStamp;

  /**
   * Query parameters kept with the editor location (for example the DITA key scope).
   */
  private Map<String, String> customQueryParams = new LinkedHashMap<String, String>();

  /**
   * Constructor.
   *
   * @param parentFrame The frame that holds the editor.
   * @param editorManager The manager of the editor.
   * @param contentType The content type.
   * @param markerSet The markers of the editor.
   * @param markerManager The marker manager.
   */
  protected BaseEditor(Frame parentFrame, EditorManager editorManager, String contentType,
      MarkerSet markerSet, MarkerManager markerManager) {
    this.parentFrame = parentFrame;
    this.editorManager = editorManager;
    this.contentType = contentType;
    this.markerSet = markerSet;
    this.markerManager = markerManager;
    // The count is static and shared by all editors, so the increment holds the class lock, the
    // same monitor the static synchronized getOpenFrameCount uses; this is the only place it
    // changes.
    synchronized (BaseEditor.class) {
      openFrameCount++;
    }
  }

  /**
   * @return The number of editors created so far.
   */
  public static synchronized int getOpenFrameCount() {
    return openFrameCount;
  }

  /**
   * @return The pages of the editor, created in order.
   */
  protected abstract List<EditorPage2> createEditorPages();

  /**
   * @return The text page, <code>null</code> if the editor has none.
   */
  protected abstract TextPage createTextPage();

  /**
   * @return The id of the page shown first.
   */
  protected String getInitialPage() {
    // Default page id: getCurrentPageID returns it until changePage picks a page, and
    // getCurrentPage falls back to the first created page when no page has this id.
    return "Text";
  }

  /**
   * @param availablePages A mask of the pages the edition allows.
   *
   * @return The ids of the available pages.
   */
  protected String[] getAvailablePages(int availablePages) {
    // The base version ignores the mask and returns every page id in creation order, creating the
    // pages if needed.
    return getPages().keySet().toArray(new String[0]);
  }

  /**
   * Creates the pages and shows the current one in the editor.
   */
  protected void initFrame() {
    // The panel is laid out so the current page fills its center.
    setLayout(new java.awt.BorderLayout());
    // Asking for the current page creates all the pages first.
    EditorPage2 page = getCurrentPage();
    // Only pages of this kind get a context, built from this editor and the location set at this
    // moment, which is null for a new document.
    if (page instanceof AbstractEditorPage) {
      ((AbstractEditorPage) page).initPage(new PageContext(this, loadedURL));
    }
    if (page instanceof java.awt.Component) {
      add((java.awt.Component) page, java.awt.BorderLayout.CENTER);
    }
  }

  /**
   * @return The pages by id, creating them on first use.
   */
  private synchronized Map<String, EditorPage2> getPages() {
    // Built once: later calls never rebuild the map, even if createEditorPages returned null and
    // left it empty. The method is synchronized so two threads cannot both create the pages.
    if (pages == null) {
      pages = new LinkedHashMap<String, EditorPage2>();
      List<EditorPage2> created = createEditorPages();
      if (created != null) {
        for (EditorPage2 page : created) {
          // A page whose id repeats an earlier one replaces it but keeps the earlier page's
          // position in the order.
          pages.put(page.getPageID(), page);
        }
      }
    }
    return pages;
  }

  /**
   * @param pageID A page id.
   *
   * @return The page, <code>null</code> if the editor has no such page.
   */
  public EditorPage2 getEditorPage(String pageID) {
    return getPages().get(pageID);
  }

  /**
   * @return All the pages.
   */
  public List<EditorPage2> getEditorPages() {
    // Returns a copy, so callers can change the list without touching the editor's map.
    return new ArrayList<EditorPage2>(getPages().values());
  }

  /**
   * @return The current page, <code>null</code> if there is none.
   */
  public EditorPage2 getCurrentPage() {
    Map<String, EditorPage2> p = getPages();
    // Example: with pages Author and Grid and no Text page, the default id Text finds nothing, so
    // the Author page, created first, is returned.
    EditorPage2 page = p.get(getCurrentPageID());
    if (page == null && !p.isEmpty()) {
      page = p.values().iterator().next();
    }
    return page;
  }

  /**
   * @return The id of the current page.
   */
  public String getCurrentPageID() {
    // Before any changePage call the field is null, so the subclass's initial page id is used.
    return currentPageID != null ? currentPageID : getInitialPage();
  }

  /**
   * Changes the current page.
   *
   * @param pageID The id of the page.
   */
  public void changePage(String pageID) {
    EditorPage2 old = getCurrentPage();
    EditorPage2 page = getEditorPage(pageID);
    // An unknown id, or the page already shown, changes nothing and fires nothing.
    if (page != null && page != old) {
      if (old != null) {
        // The old page is deactivated before the id moves, then the new page is told it was
        // selected, and only after that is the panel laid out again.
        old.editorPageDeactivated();
      }
      currentPageID = pageID;
      page.pageWasSelected(true);
      firePageContentSwitched();
    }
  }

  /**
   * Called when the content shown by the current page changed.
   */
  protected void firePageContentSwitched() {
    revalidate();
    repaint();
  }

  /**
   * @return A reader over the content of the current page, <code>null</code> if there is no page.
   */
  public NonCloseableReader createReader() {
    EditorPage2 page = getCurrentPage();
    return page != null ? page.createReader(false) : null;
  }

  /**
   * @see ro.dalvetec.exml.editor.IEditor#getEditorLocation()
   */
  @Override
  public URL getEditorLocation() {
    return loadedURL;
  }

  /**
   * @param loadedURL The location of the edited document.
   */
  public void setLoadedURL(URL loadedURL) {
    this.loadedURL = loadedURL;
    // Marks the editor loaded even when the location is null; isNewDocument still reports true in
    // that case.
    this.loaded = true;
  }

  /**
   * @return <code>true</code> once the content is loaded.
   */
  public boolean isLoaded() {
    return loaded;
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorBase#getContentType()
   */
  @Override
  public String getContentType() {
    return contentType;
  }

  /**
   * @return The file extension for new documents.
   */
  public abstract String getFileExtension();

  /**
   * @return The help page id.
   */
  public abstract String getHelpPageID();

  /**
   * @return The content of a new empty document.
   */
  public String getTextForEmptyDocument() {
    return "";
  }

  /**
   * @return The title shown on the tab.
   */
  public String getTitle() {
    if (title != null) {
      return title;
    }
    // An explicit title is returned as set, without the modified mark. Otherwise the title is the
    // last segment of the location's path, passed through URLUtil.uncorrect and prefixed with "*"
    // when modified. With no location and no title the result is an empty string.
    return loadedURL != null ? changeModifiedStatus(URLUtil.uncorrect(new java.io.File(loadedURL.getPath()).getName()), modifiedStatus) : "";
  }

  /**
   * @param title The title shown on the tab.
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * @param title A title.
   * @param modifiedStatus 1 if modified.
   *
   * @return The title marked with "*" when modified.
   */
  protected String changeModifiedStatus(String title, int modifiedStatus) {
    // Example: ("a.xml", 1) gives "*a.xml"; any other status leaves the title unchanged.
    return modifiedStatus == 1 ? "*" + title : title;
  }

  /**
   * @return The tool tip of the tab.
   */
  public String getTooltipDescription() {
    // Shows the full location, such as file:/docs/a.xml, rather than only the file name on the
    // tab; a new document shows its title instead.
    return loadedURL != null ? loadedURL.toExternalForm() : getTitle();
  }

  /**
   * @return The icon of the tab, <code>null</code> for none.
   */
  public Icon getIcon() {
    return null;
  }

  /**
   * @see ro.dalvetec.exml.editor.IEditor#isModified()
   */
  @Override
  public boolean isModified() {
    // Only the value 1 counts as modified.
    return modifiedStatus == 1;
  }

  /**
   * @param modifiedStatus 1 if modified, 0 if not.
   */
  public void setModifiedStatus(int modifiedStatus) {
    this.modifiedStatus = modifiedStatus;
    // The value is copied into the status model so the status display follows the flag.
    statusModel.setModifiedStatus(modifiedStatus);
  }

  /**
   * @return <code>true</code> if the document was never saved.
   */
  public boolean isNewDocument() {
    // A document counts as new while no location is set, whatever isLoaded says.
    return loadedURL == null;
  }

  /**
   * @return <code>true</code> if the editor shows a comparison of documents.
   */
  public boolean hasDocumentComparison() {
    return false;
  }

  /**
   * @return <code>true</code> if the content cannot be changed.
   */
  public boolean isReadOnly() {
    return !editable;
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorBase#isEditable()
   */
  @Override
  public boolean isEditable() {
    return editable;
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorBase#setEditable(boolean)
   */
  @Override
  public void setEditable(boolean editable) {
    this.editable = editable;
    // Every page is told, which creates the pages if none exist yet.
    for (EditorPage2 page : getPages().values()) {
      page.reconfigureReadOnly();
    }
  }

  /**
   * Saves the document.
   *
   * @return The location where it was saved.
   *
   * @throws IOException If writing fails.
   * @throws DocumentSaveException If the document cannot be saved.
   */
  public URL saveDocument() throws IOException, DocumentSaveException {
    // The base save writes nothing. It records the current time as the modification time stamp,
    // clears the modified flag (and with it the "*" of the derived title and the status model's
    // value) and returns the current location, which is null for a new document.
    modificationTimeStamp = System.currentTimeMillis();
    setModifiedStatus(0);
    return loadedURL;
  }

  /**
   * @see ro.dalvetec.exml.editor.IEditor#save()
   */
  @Override
  public void save() {
    try {
      saveDocument();
    } catch (IOException | DocumentSaveException e) {
      // Failures are not thrown to the caller; the exception message is shown through the status
      // model instead.
      setStatus(new EditorStatus(e.getMessage(), true, 2));
    }
  }

  /**
   * @return <code>true</code> if the user should be asked to save on close.
   */
  public boolean askForSave() {
    return isModified();
  }

  /**
   * @param askUser <code>true</code> to ask the user.
   *
   * @return <code>true</code> if the editor can be closed.
   */
  public boolean saveBeforeClose(boolean askUser) {
    // Saves by itself only when the document is modified and askUser is false; in every case it
    // reports that the editor may close.
    if (isModified() && !askUser) {
      save();
    }
    return true;
  }

  /**
   * Releases the editor.
   *
   * @param fromClose <code>true</code> when the editor is closed.
   */
  protected void tearDownEditor(boolean fromClose) {
    if (fromClose) {
      // Once set, the closed flag is never cleared; a teardown that does not come from closing
      // leaves it as it was.
      editorClosed = true;
    }
  }

  /**
   * @return <code>true</code> once the editor is closed.
   */
  public boolean isEditorClosed() {
    return editorClosed;
  }

  /**
   * Brings the editor tab to front.
   */
  public void focusFrame() {
    if (editorManager != null) {
      // An independent editor, which has no manager, does nothing here.
      editorManager.setSelectedEditor(this);
    }
  }

  /**
   * Gives the focus to the current page.
   */
  public void requestFocusInEditor() {
    requestFocusInWindow();
  }

  /**
   * @return 0 if the document did not change on disk since it was loaded.
   */
  public int checkForChange() {
    // The base version always reports no change on disk.
    return 0;
  }

  /**
   * @return <code>true</code> if errors must stop the save.
   *
   * @throws ValidationException2 If checking fails.
   */
  public boolean checkForErrorsBeforeSave() throws ValidationException2 {
    return false;
  }

  /**
   * Validates the document.
   */
  public void checkForErrors() {
  }

  /**
   * @return <code>true</code> if the caret moved to a next error.
   */
  public boolean goToNextError() {
    return false;
  }

  /**
   * @return <code>true</code> if the caret moved to a previous error.
   */
  public boolean goToPreviousError() {
    return false;
  }

  /**
   * @return The schema manager used when the document has none, <code>null</code> if none.
   */
  public CompletionHandler getDefaultSchemaManager() {
    return null;
  }

  /**
   * @param validate <code>true</code> to validate as you type.
   */
  public void setUseValidationAsYouType(boolean validate) {
  }

  /**
   * @param secondsDelay The delay of the automatic validation.
   */
  public void setValidationAsYouTypeSecondsDelay(int secondsDelay) {
  }

  /**
   * @param miliSecondsDelay The delay of the automatic validation.
   */
  public void setValidationAsYouTypeMiliSecondsDelay(int miliSecondsDelay) {
  }

  /**
   * @return The status.
   */
  public EditorStatusModel getStatusModel() {
    return statusModel;
  }

  /**
   * @param status The status message.
   */
  public void setStatus(EditorStatus status) {
    // Goes to the same status model that setModifiedStatus updates.
    statusModel.setStatus(status);
  }

  /**
   * @return The query parameters kept with the location.
   */
  public Map<String, String> getCustomOxygenQueryParams() {
    // Returns the live map, so a caller's changes to it change the editor's parameters.
    return customQueryParams;
  }

  /**
   * @param params The query parameters kept with the location.
   */
  public void setCustomQueryParams(Map<String, String> params) {
    // Null becomes a new empty map, so the getter never returns null; a non-null map is kept as
    // given, not copied.
    this.customQueryParams = params != null ? params : new LinkedHashMap<String, String>();
  }

  /**
   * @see ro.dalvetec.exml.editor.IEditor#getModificationTimeStamp()
   */
  @Override
  public long getModificationTimeStamp() {
    // Zero until saveDocument or setModificationTimeStamp sets it.
    return modificationTimeStamp;
  }

  /**
   * @param modificationTimeStamp The time stamp of the document on disk.
   */
  protected void setModificationTimeStamp(long modificationTimeStamp) {
    this.modificationTimeStamp = modificationTimeStamp;
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorBase#getDocumentTypeProvider()
   */
  @Override
  public DocumentTypeProvider getDocumentTypeProvider() {
    return null;
  }

  /**
   * @see ro.dalvetec.exml.editor.EditorBase#getXPathEffector()
   */
  @Override
  public XPathEffector getXPathEffector() {
    return null;
  }
}
