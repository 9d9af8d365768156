/*
 * Stand-in for the syntax-highlighting text-page editor engine (kind 2): a plain Swing panel that
 * holds the editor's pages (the Text page is a JTextArea, see text/SimpleTextPage), loads the
 * document from its location, saves it back, and validates it on request: the XML Text page's
 * ValidationManager runs the validation (scenarios or the error scanner the subclass gives), and the
 * problems found are kept. It switches between the pages the subclass makes
 * and keeps the modified status; it draws no syntax colours and runs no content completion, folding
 * or outline. XPath over its text is handed on to Saxon-HE by TextXPathEffector.
 */
package ro.dalvetec.exml.editor.xmleditor;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.contentcompletion.xml.CompletionHandler;
import ro.dalvetec.document.Descriptor;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.extensions.api.ExtensionsBundle;
import ro.dalvetec.ecss.extensions.api.link.IDTypeRecognizer;
import ro.dalvetec.exml.StandaloneEditor;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.EditorPage2;
import ro.dalvetec.exml.editor.EditorStatus;
import ro.dalvetec.exml.editor.pagetext.TextEditorPage;
import ro.dalvetec.exml.editor.pagetext.TextPage;
import ro.dalvetec.exml.editor.xmleditor.text.SimpleTextPage;
import ro.dalvetec.exml.editor.xmleditor.text.XmlTextPage;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.ValidationResult;
import ro.dalvetec.ui.application.action.ApplicationAction;
import ro.dalvetec.ui.marks.MarkerManager;
import ro.dalvetec.ui.marks.MarkerSet;
import ro.dalvetec.xml.xpath.XPathEffector;

/**
 * The base of the XML editors: pages, document, validation.
 */
public abstract class AbstractXmlEditor extends JPanel implements XMLEditor, Descriptor,
    ro.dalvetec.ui.application.HelpPageProvider {
  private static final long serialVersionUID = 1L;

  /** <code>true</code> when the editor learns the document structure (for completion). */
  protected boolean learnStructureEnabled;
  /** Creator of the comparison marks, <code>null</code> in the stand-in. */
  protected Object markCreatorAnyName;
  /** Creator of the breakpoints, <code>null</code> in the stand-in. */
  protected Object breakPointCreator;
  /** The actions of the Document menu. */
  protected final List<ApplicationAction> documentMenuActions = new ArrayList<ApplicationAction>();

  /** The editor actions, made by {@link #createEditorActions()}. */
  private List<ApplicationAction> editorActions;
  /** The application frame. */
  private final Frame application;
  /** The editor manager, may be <code>null</code>. */
  private final EditorManager editorManager;
  /** The content type. */
  private final String contentType;
  /** The location, <code>null</code> for a new document. */
  private URL location;
  /** The pages, by ID. */
  private final Map<String, EditorPage2> pages = new LinkedHashMap<String, EditorPage2>();
  /** The current page. */
  private EditorPage2 currentPage;
  /** The document type of the document. */
  private final DocumentTypeProvider documentTypeProvider;
  /** The problems found by the last validation. */
  private volatile List<DocumentPositionedInfo> problems = Collections.emptyList();
  /** The tooltip that tells the validation status. */
  private String validationTooltip;
  /** <code>true</code> if the document may be changed. */
  private boolean editable = true;
  /** The text as last loaded or saved. */
  private String savedText = "";
  /** The time of the last change. */
  private long modificationTimeStamp = System.currentTimeMillis();

  /**
   * Constructor.
   *
   * @param application The application frame.
   * @param editorManager The editor manager.
   * @param contentType The content type.
   * @param location The location of the document, <code>null</code> for a new one.
   * @param standaloneEditor The standalone editor context.
   * @param compMark The comparison markers.
   * @param bcMarkerManager The breakpoint marker manager.
   */
  public AbstractXmlEditor(Frame application, EditorManager editorManager, String contentType,
      String location, StandaloneEditor standaloneEditor, MarkerSet compMark, MarkerManager bcMarkerManager) {
    super(new BorderLayout());
    this.application = application;
    this.editorManager = editorManager;
    this.contentType = contentType;
    try {
      this.location = location != null ? new URL(location) : null;
    } catch (IOException e) {
      throw new IllegalArgumentException(e);
    }
    documentTypeProvider = new DocumentTypeProvider(this);
    TextPage textPage = createTextPage();
    pages.put(textPage.getPageID(), textPage);
    currentPage = textPage;
    if (textPage instanceof java.awt.Component) {
      add((java.awt.Component) textPage, BorderLayout.CENTER);
    }
    if (this.location != null) {
      load();
    }
    listenToEdits(getTextPage());
    documentTypeProvider.initialize();
    editorActions = createEditorActions();
  }

  /**
   * @return The editor actions (the main window shows them in its Document menu).
   */
  public List<ApplicationAction> getEditorActions() {
    return editorActions;
  }

  /**
   * Reads the document from its location into the Text page.
   */
  private void load() {
    try (InputStream in = location.openStream()) {
      savedText = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      // The read error itself (FileNotFoundException for a missing file) reaches the opener,
      // which reports it; constructors here declare no IOException, so it passes undeclared.
      throw AbstractXmlEditor.<RuntimeException>undeclared(e);
    }
    setText(savedText);
  }

  /**
   * Throws an exception without declaring it.
   *
   * @param e The exception.
   * @return Never returns.
   * @throws T Always, the given exception.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> T undeclared(Throwable e) throws T {
    throw (T) e;
  }

  /**
   * @return The text of the document.
   */
  public String getText() {
    TextPage page = getTextPage();
    try {
      return page.getDocument().getText(0, page.getDocument().getLength());
    } catch (javax.swing.text.BadLocationException e) {
      return "";
    }
  }

  /**
   * @param text The new text of the document.
   */
  public void setText(String text) {
    TextPage page = getTextPage();
    try {
      page.getDocument().remove(0, page.getDocument().getLength());
      page.getDocument().insertString(0, text, null);
    } catch (javax.swing.text.BadLocationException e) {
      throw new IllegalStateException(e);
    }
    modificationTimeStamp = System.currentTimeMillis();
  }

  /**
   * @return The Text page.
   */
  public TextEditorPage getTextPage() {
    return (TextEditorPage) pages.get(SimpleTextPage.PAGE_ID);
  }

  /**
   * @return The Text page, made by the subclass.
   */
  protected abstract TextPage createTextPage();

  /**
   * @return The large document mode: 0 for a normal document.
   */
  public int getLargeDocumentMode() {
    return 0;
  }

  /**
   * @return The scanner that validates the document, <code>null</code> if none.
   */
  public abstract ErrorScanner getErrorScanner();

  /**
   * @param sds The schemas.
   * @param systemID The system ID.
   * @param schemaUrlsFromSchemaPI The schemas named in processing instructions.
   * @return The scanner for the schemas.
   */
  public abstract ErrorScanner getErrorScanner(SchemaDescriptor[] sds, String systemID, String[] schemaUrlsFromSchemaPI);

  /**
   * Validates the document now and keeps the problems found (see {@link #getProblems()}).
   */
  public void checkForErrors() {
    List<DocumentPositionedInfo> found = new ArrayList<DocumentPositionedInfo>();
    ErrorScanner scanner = getTextPage() instanceof XmlTextPage ? null : getErrorScanner();
    if (getTextPage() instanceof XmlTextPage) {
      // The page's validation manager runs the validation scenarios or the editor's scanner.
      found.addAll(((XmlTextPage) getTextPage()).validateDocument());
    } else if (scanner != null) {
      NonCloseableReader reader = createReader();
      ValidationResult result = scanner.scan(getSystemId(), reader, 0, -1);
      if (result != null && result.getProblems() != null) {
        found.addAll(result.getProblems());
      }
    }
    updateProblemResults(getSystemId(), found, ro.dalvetec.exml.editor.ProblemCategory.VALIDATION);
    updateErrors(found, found.size(), 0, 0);
  }

  /**
   * @return The problems found by the last validation.
   */
  public List<DocumentPositionedInfo> getProblems() {
    return problems;
  }

  /**
   * Validates the document later, on the event thread.
   */
  public void scheduleValidationTask() {
    SwingUtilities.invokeLater(this::checkForErrors);
  }

  /**
   * Validates the document later, as automatic validation.
   */
  public void scheduleAutomaticValidationTask() {
    scheduleValidationTask();
  }

  /**
   * Sets the validation status tooltip from the last problems.
   */
  public void updateValidationTooltip() {
    EditorStatus status = getTextPage() instanceof XmlTextPage ? ((XmlTextPage) getTextPage()).getStatus() : null;
    validationTooltip = status != null && status.getDescription() != null ? status.getDescription()
        : problems.isEmpty() ? "Validation successful" : problems.size() + " problem(s)";
    setToolTipText(validationTooltip);
  }

  /**
   * Forgets cached validation results.
   */
  public void resetValidationCache() {
    problems = Collections.emptyList();
  }

  /**
   * Detects the schema again.
   */
  public void useDetectedSchema() {
  }

  /**
   * @return The help topic.
   */
  public String getHelpPageID() {
    return null;
  }

  /**
   * @return The ID of the validation options page.
   */
  protected String getValidationOptionPageID() {
    return null;
  }

  /**
   * @return The recognizer of IDs and references, <code>null</code> if none.
   */
  public IDTypeRecognizer getIDTypeRecognizer() {
    return null;
  }

  /**
   * Called when the attributes the outline prefers changed.
   */
  public void outlinerPrefferedAttributesListChanged() {
  }

  /**
   * @return The default schema manager, <code>null</code> if none.
   */
  public CompletionHandler getDefaultSchemaManager() {
    return null;
  }

  /**
   * @return The editor actions; the subclass adds to them.
   */
  protected List<ApplicationAction> createEditorActions() {
    return new ArrayList<ApplicationAction>();
  }

  /**
   * @param closedByUser <code>true</code> when the user closed the editor.
   */
  protected void tearDownEditor(boolean closedByUser) {
    documentTypeProvider.dispose();
  }

  /**
   * Closes the editor.
   *
   * @param closedByUser <code>true</code> when the user closed the editor.
   */
  public boolean close(boolean closedByUser) {
    tearDownEditor(closedByUser);
    return true;
  }

  /**
   * @param properties Filled with the editor properties (location, content type).
   */
  protected void fillPropertiesMap(Map<String, String> properties) {
    if (location != null) {
      properties.put("location", location.toExternalForm());
    }
    properties.put("contentType", contentType);
  }

  /**
   * @return The editor properties.
   */
  public Map<String, String> getProperties() {
    Map<String, String> properties = new LinkedHashMap<String, String>();
    fillPropertiesMap(properties);
    return properties;
  }

  /**
   * @return The extensions of the document type, <code>null</code> if none.
   */
  public ExtensionsBundle getExtensionsBundle() {
    return documentTypeProvider.getDocumentTypeInformation() != null
        ? documentTypeProvider.getDocumentTypeInformation().getExtensionsBundle() : null;
  }

  /**
   * @param pageID A page ID.
   * @return The page, <code>null</code> if the editor has none with that ID.
   */
  public EditorPage2 getEditorPage(String pageID) {
    return pages.get(pageID);
  }

  /**
   * @return The current page.
   */
  public EditorPage2 getCurrentPage() {
    return currentPage;
  }

  /**
   * @return The system ID of the document.
   */
  public String getSystemId() {
    return location != null ? location.toExternalForm() : null;
  }

  /**
   * @return The application frame.
   */
  public Frame getApplication() {
    return application;
  }

  /**
   * @return The editor manager, may be <code>null</code>.
   */
  public EditorManager getEditorManager() {
    return editorManager;
  }

  @Override
  public URL getEditorLocation() {
    return location;
  }

  @Override
  public String getContentType() {
    return contentType;
  }

  @Override
  public NonCloseableReader createReader() {
    return new NonCloseableStringReader(getText());
  }

  @Override
  public DocumentTypeProvider getDocumentTypeProvider() {
    return documentTypeProvider;
  }

  @Override
  public XPathEffector getXPathEffector() {
    return xpathEffector;
  }

  /** Evaluates XPath over the text of the editor. */
  private final XPathEffector xpathEffector = new TextXPathEffector(this);

  @Override
  public boolean isEditable() {
    return editable;
  }

  @Override
  public void setEditable(boolean editable) {
    this.editable = editable;
    if (currentPage != null) {
      currentPage.reconfigureReadOnly();
    }
  }

  @Override
  public boolean isModified() {
    return !savedText.equals(getText());
  }

  @Override
  public long getModificationTimeStamp() {
    return modificationTimeStamp;
  }

  @Override
  public void save() {
    if (location == null) {
      return;
    }
    String text = getText();
    try {
      if ("file".equals(location.getProtocol())) {
        java.nio.file.Files.write(java.nio.file.Paths.get(location.toURI()), text.getBytes(StandardCharsets.UTF_8));
      } else {
        URLConnection connection = location.openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
          out.write(text.getBytes(StandardCharsets.UTF_8));
        }
      }
      savedText = text;
    } catch (IOException | java.net.URISyntaxException e) {
      throw new IllegalStateException("Cannot save " + location + ": " + e.getMessage(), e);
    }
  }
  // The page stack, loading and status of the editor, as the comparison editors use them.

  /** Translator. */
  protected static final ro.dalvetec.i18n.Translator messages = ro.dalvetec.i18n.I18nManager.getTranslator();
  /** <code>false</code> when the API made the editor read-only. */
  protected boolean isEditableViaAPI = true;
  /** Tells whether the file changed on disk since it was loaded. */
  protected final FileChangeWatcher fileChangeWatcher = new FileChangeWatcher();
  /** The status of the editor. */
  private final ro.dalvetec.exml.editor.status.EditorStatusModel statusModel =
      new ro.dalvetec.exml.editor.status.EditorStatusModel();
  /** The settings the editor uses. */
  private final PersistenceManager persistenceManager = new PersistenceManager();
  /** The listeners of the page changes. */
  private final List<ro.dalvetec.exml.editor.EditorListener> editorListeners =
      new java.util.concurrent.CopyOnWriteArrayList<ro.dalvetec.exml.editor.EditorListener>();
  /** The page shown first. */
  private ro.dalvetec.exml.editor.InitialPage initialPage;
  /** <code>true</code> to show the page switch. */
  private boolean showPagesSwitch = true;
  /** <code>true</code> once the document was saved or loaded from its location. */
  private boolean fileEverSaved;
  /** <code>true</code> when the document is read for the first time. */
  private boolean firstRead;
  /** <code>true</code> when the content changed since the page changed. */
  private boolean modifiedSincePageChanged;
  /** <code>true</code> to validate as you type. */
  private boolean validationAsYouType;
  /** The delay of the validation as you type, in seconds. */
  private int validationDelaySeconds = 1;
  /** Validates a moment after the last edit. */
  private javax.swing.Timer automaticValidationTimer;

  /**
   * The settings an editor uses instead of the global options.
   */
  public static class PersistenceManager {
    /** The settings. */
    private ro.dalvetec.exml.editor.EditorConfig editorConfig;

    /** @param editorConfig The settings. */
    public void setEditorConfig(ro.dalvetec.exml.editor.EditorConfig editorConfig) {
      this.editorConfig = editorConfig;
    }

    /** @return The settings, <code>null</code> for the global options. */
    public ro.dalvetec.exml.editor.EditorConfig getEditorConfig() {
      return editorConfig;
    }
  }

  /**
   * Tells whether the file of the document changed on disk since it was loaded or saved.
   */
  public class FileChangeWatcher {
    /** The time of the file when it was loaded or saved, 0 if unknown. */
    private long fileTime;

    /** Remembers the time of the file. */
    void update() {
      java.io.File file = getFile();
      fileTime = file != null ? file.lastModified() : 0;
    }

    /**
     * @param updateTime <code>true</code> to remember the current time of the file.
     * @return 1 if the file changed since it was loaded or saved, 0 if not.
     */
    public int checkModified(boolean updateTime) {
      java.io.File file = getFile();
      long time = file != null ? file.lastModified() : 0;
      int changed = fileTime != 0 && time != fileTime ? 1 : 0;
      if (updateTime) {
        fileTime = time;
      }
      return changed;
    }

    /** @return The file of the document, <code>null</code> when it is not a local file. */
    private java.io.File getFile() {
      try {
        return location != null && "file".equals(location.getProtocol()) ? new java.io.File(location.toURI()) : null;
      } catch (java.net.URISyntaxException | IllegalArgumentException e) {
        return null;
      }
    }
  }

  /** @return The settings the editor uses. */
  public PersistenceManager getPersistenceManager() {
    return persistenceManager;
  }

  /** @return The panel of the editor. */
  public javax.swing.JComponent getComponent() {
    return this;
  }

  /**
   * @return The pages of the editor, the first one shown first; by default the Text page.
   */
  protected List<EditorPage2> createEditorPages() {
    return new ArrayList<EditorPage2>(pages.values());
  }

  /**
   * Creates the pages of the editor and shows the first one; the content of the Text page is kept.
   */
  protected void initFrame() {
    String text = getTextPage() != null ? textOf(getTextPage()) : "";
    for (EditorPage2 page : pages.values()) {
      if (page instanceof java.awt.Component) {
        remove((java.awt.Component) page);
      }
    }
    List<EditorPage2> created = createEditorPages();
    pages.clear();
    for (EditorPage2 page : created) {
      pages.put(page.getPageID(), page);
    }
    currentPage = created.isEmpty() ? null : created.get(0);
    if (currentPage instanceof java.awt.Component) {
      add((java.awt.Component) currentPage, BorderLayout.CENTER);
    }
    TextEditorPage textPage = getTextPage();
    if (textPage != null) {
      setTextInternal(text);
      listenToEdits(textPage);
    }
    revalidate();
  }

  /**
   * @param page The Text page, whose edits then go to {@link #pageEdited(EditorPage2, boolean, int, int)}.
   */
  private void listenToEdits(TextEditorPage page) {
    page.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      @Override public void insertUpdate(javax.swing.event.DocumentEvent e) { pageEdited(page, true, e.getOffset(), e.getLength()); }
      @Override public void removeUpdate(javax.swing.event.DocumentEvent e) { pageEdited(page, false, e.getOffset(), e.getLength()); }
      @Override public void changedUpdate(javax.swing.event.DocumentEvent e) { }
    });
  }

  /**
   * @param page A text page.
   * @return Its text.
   */
  private static String textOf(TextPage page) {
    try {
      return page.getDocument().getText(0, page.getDocument().getLength());
    } catch (javax.swing.text.BadLocationException e) {
      return "";
    }
  }

  /**
   * Replaces the text of the Text page, as loaded content (not an edit to undo).
   *
   * @param text The text.
   */
  private void setTextInternal(String text) {
    TextPage page = getTextPage();
    try {
      page.getDocument().remove(0, page.getDocument().getLength());
      page.getDocument().insertString(0, text, null);
    } catch (javax.swing.text.BadLocationException e) {
      throw new IllegalStateException(e);
    }
    page.discardAllUndoableEdits();
    modificationTimeStamp = System.currentTimeMillis();
  }

  /**
   * Called after each edit of a page: updates the modified status and validates as you type.
   *
   * @param editorPage The page edited.
   * @param added <code>true</code> for an insertion.
   * @param position The offset of the edit.
   * @param length The length of the edit.
   */
  public void pageEdited(EditorPage2 editorPage, boolean added, int position, int length) {
    modifiedSincePageChanged = true;
    modificationTimeStamp = System.currentTimeMillis();
    setModifiedStatus(isModified() ? 1 : 0);
    if (validationAsYouType && automaticValidationTimer != null) {
      automaticValidationTimer.restart();
    }
  }

  /**
   * Removes the highlights of a layer from the current page.
   *
   * @param layer The highlight layer.
   */
  public void removeAllHighlights(String layer) {
    if (currentPage != null) {
      currentPage.removeAllHighlights(layer);
    }
  }

  /** @return The status of the editor. */
  public ro.dalvetec.exml.editor.status.EditorStatusModel getStatusModel() {
    return statusModel;
  }

  @Override
  public void setModifiedStatus(int modifiedStatus) {
    statusModel.setModifiedStatus(modifiedStatus);
  }

  /** @param showPagesSwitch <code>true</code> to show the page switch. */
  public void setShowPagesSwitch(boolean showPagesSwitch) {
    this.showPagesSwitch = showPagesSwitch;
  }

  /** @param initialPage The page shown first. */
  public void setInitialPage(ro.dalvetec.exml.editor.InitialPage initialPage) {
    this.initialPage = initialPage;
  }

  /** @return The page shown first, <code>null</code> for the Text page. */
  public ro.dalvetec.exml.editor.InitialPage getInitialPage() {
    return initialPage;
  }

  /** @param listener Told about the page changes. */
  public void addEditorListener(ro.dalvetec.exml.editor.EditorListener listener) {
    editorListeners.add(listener);
  }

  /** @return All the pages. */
  public List<EditorPage2> getEditorPages() {
    return new ArrayList<EditorPage2>(pages.values());
  }

  /** @return The ID of the current page. */
  public String getCurrentPageID() {
    return currentPage != null ? currentPage.getPageID() : null;
  }

  /**
   * Shows another page.
   *
   * @param pageID The page ID.
   * @param requestFocus <code>true</code> to focus the page.
   * @param keepCaret <code>true</code> to keep the caret position.
   */
  public void changePage(String pageID, boolean requestFocus, boolean keepCaret) {
    changePage(pageID, requestFocus, keepCaret, false, true);
  }

  /**
   * Shows another page.
   *
   * @param pageID The page ID.
   * @param requestFocus <code>true</code> to focus the page.
   * @param keepCaret <code>true</code> to keep the caret position.
   * @param beforeLoad <code>true</code> when the page is chosen before the content is loaded.
   * @param notify <code>true</code> to tell the listeners.
   */
  public void changePage(String pageID, boolean requestFocus, boolean keepCaret, boolean beforeLoad, boolean notify) {
    EditorPage2 page = pages.get(pageID);
    if (page == null || page == currentPage) {
      return;
    }
    EditorPage2 old = currentPage;
    if (old != null) {
      old.editorPageDeactivated();
      if (old instanceof java.awt.Component) {
        remove((java.awt.Component) old);
      }
    }
    currentPage = page;
    if (page instanceof java.awt.Component) {
      add((java.awt.Component) page, BorderLayout.CENTER);
    }
    page.pageWasSelected(requestFocus);
    revalidate();
    repaint();
    if (notify) {
      ro.dalvetec.exml.editor.EditorDescriptor descriptor = new ro.dalvetec.exml.editor.EditorDescriptor(
          null, old != null ? old.getPageID() : "Unknown", pageID, modifiedSincePageChanged, !editable);
      for (ro.dalvetec.exml.editor.EditorListener listener : editorListeners) {
        listener.editorPageChanged(descriptor);
      }
    }
    modifiedSincePageChanged = false;
  }

  /** @param url The location of the document. */
  public void setLoadedURL(URL url) {
    this.location = url;
  }

  /** @return <code>true</code> for a document that was never saved to its location. */
  public boolean isNewDocument() {
    return location == null || !fileEverSaved;
  }

  /** @param fileEverSaved <code>true</code> once the document was saved or loaded from its location. */
  public void setFileEverSaved(boolean fileEverSaved) {
    this.fileEverSaved = fileEverSaved;
    fileChangeWatcher.update();
  }

  /** @param firstRead <code>true</code> when the document is read for the first time. */
  public void setFirstRead(boolean firstRead) {
    this.firstRead = firstRead;
  }

  /** @param modified <code>true</code> when the content changed since the page changed. */
  public void setModifiedSincePageChanged(boolean modified) {
    this.modifiedSincePageChanged = modified;
  }

  /**
   * Loads content in the editor, as not modified.
   *
   * @param reader The content.
   * @param resetUndo <code>true</code> to forget the edits.
   * @param updatePages <code>true</code> to update the pages.
   *
   * @throws IOException If the content cannot be read.
   */
  public void setContent(NonCloseableReader reader, boolean resetUndo, boolean updatePages) throws IOException {
    setContent(reader, resetUndo, updatePages, false);
  }

  /**
   * Loads content in the editor, as not modified.
   *
   * @param reader The content.
   * @param resetUndo <code>true</code> to forget the edits.
   * @param updatePages <code>true</code> to update the pages.
   * @param newDocument <code>true</code> for the content of a new document.
   *
   * @throws IOException If the content cannot be read.
   */
  public void setContent(NonCloseableReader reader, boolean resetUndo, boolean updatePages, boolean newDocument)
      throws IOException {
    String text = ro.dalvetec.basic.io.IOUtil.read(reader).toString();
    savedText = text;
    setTextInternal(text);
    setModifiedStatus(0);
  }

  /**
   * Loads the content again, from a reader.
   *
   * @param reader The content.
   * @param markModified <code>true</code> to mark the editor modified.
   *
   * @throws IOException If the content cannot be read.
   */
  public void reloadContent(java.io.Reader reader, boolean markModified) throws IOException {
    String text = ro.dalvetec.basic.io.IOUtil.read(reader).toString();
    if (!markModified) {
      savedText = text;
    }
    setTextInternal(text);
    setModifiedStatus(isModified() ? 1 : 0);
  }

  /**
   * Opens a document in the editor.
   *
   * @param url The location of the document.
   * @param isReload <code>true</code> when the same document is loaded again.
   *
   * @throws IOException If the document cannot be read.
   */
  public void open(URL url, boolean isReload) throws IOException {
    fireEditorWillStartToLoad();
    boolean success = false;
    try (java.io.Reader reader = new java.io.InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
      setLoadedURL(url);
      setContent(new NonCloseableStringReader(ro.dalvetec.basic.io.IOUtil.read(reader).toString()), true, true);
      setFileEverSaved(true);
      success = true;
    } finally {
      fireEditorFinishedLoading(url, success);
    }
  }

  /**
   * Saves the document to its location.
   *
   * @return The location.
   *
   * @throws IOException If the document cannot be written.
   * @throws ro.dalvetec.exml.editor.DocumentSaveException If the document has no location.
   */
  public URL saveDocument() throws IOException, ro.dalvetec.exml.editor.DocumentSaveException {
    if (location == null) {
      throw new ro.dalvetec.exml.editor.DocumentSaveException("The document has no location.");
    }
    try {
      save();
    } catch (IllegalStateException e) {
      throw new IOException(e.getMessage(), e);
    }
    setFileEverSaved(true);
    setModifiedStatus(0);
    return location;
  }

  /** Told that loading starts. */
  protected void fireEditorWillStartToLoad() {
    statusModel.setStatus(new ro.dalvetec.exml.editor.EditorStatus(messages.getString("Loading"), false, 0));
  }

  /**
   * Told that loading ended.
   *
   * @param url The location loaded.
   * @param success <code>true</code> if it was loaded.
   */
  protected void fireEditorFinishedLoading(URL url, boolean success) {
    statusModel.setStatus(new ro.dalvetec.exml.editor.EditorStatus("", false, 0));
  }

  /** @return The backup of the unsaved content; the stand-in keeps none. */
  public ro.dalvetec.exml.editor.BackupStorage getBackupStorage() {
    return null;
  }

  /** @return <code>true</code> if the editor offers an Author page; the stand-in has no Author engine. */
  protected boolean hasAuthorPage() {
    return false;
  }

  /** @return 0 if the file did not change on disk since it was loaded, 1 if it did. */
  public int checkForChange() {
    return fileChangeWatcher.checkModified(false);
  }

  /** @return The content of a new document. */
  public String getTextForEmptyDocument() {
    return "";
  }

  /** @return <code>true</code> when the document cannot be changed: made read-only, or a read-only file. */
  public boolean isReadOnly() {
    java.io.File file = fileChangeWatcher.getFile();
    return !isEditableViaAPI || file != null && file.exists() && !file.canWrite();
  }

  /** @return <code>true</code> when the file of the document is read-only. */
  public boolean isReadOnlyFile() {
    return isReadOnly();
  }

  /** @param use <code>true</code> to validate a moment after each edit. */
  public void setUseValidationAsYouType(boolean use) {
    this.validationAsYouType = use;
    if (use) {
      initAutomaticValidation();
    } else if (automaticValidationTimer != null) {
      automaticValidationTimer.stop();
    }
  }

  /** @param secondsDelay The delay of the validation as you type. */
  public void setValidationAsYouTypeSecondsDelay(int secondsDelay) {
    this.validationDelaySeconds = secondsDelay;
    if (automaticValidationTimer != null) {
      automaticValidationTimer.setInitialDelay(Math.max(1, secondsDelay) * 1000);
    }
  }

  /** Prepares the validation as you type. */
  protected void initAutomaticValidation() {
    if (automaticValidationTimer == null) {
      automaticValidationTimer = new javax.swing.Timer(Math.max(1, validationDelaySeconds) * 1000,
          e -> scheduleAutomaticValidationTask());
      automaticValidationTimer.setRepeats(false);
    }
  }

  /** @return The manager of the validation as you type, <code>null</code> if none. */
  protected ro.dalvetec.exml.editor.AutomaticValidationManager getAutomaticallyValidationManager() {
    return null;
  }

  /**
   * Publishes the problems found for a document: in the main window they go to its Results view.
   *
   * @param systemId The document.
   * @param infos The problems.
   * @param problemType The kind of problems.
   */
  protected void updateProblemResults(String systemId, List<DocumentPositionedInfo> infos,
      ro.dalvetec.exml.editor.ProblemCategory problemType) {
    problems = infos != null ? infos : Collections.<DocumentPositionedInfo>emptyList();
    if (ro.dalvetec.exml.Application.getInstance() instanceof ro.dalvetec.exml.StandaloneApplication) {
      ro.dalvetec.exml.Application.getInstance().updateProblemResults(
          ro.dalvetec.i18n.I18nManager.getTranslator().getString("Errors"), problems, problemType);
    }
  }

  /**
   * Shows the problems found by the validation.
   *
   * @param errors The problems.
   * @param errorCount The number of errors.
   * @param warningCount The number of warnings.
   * @param warningOnSpaceCount The number of warnings about white space.
   */
  public void updateErrors(List<DocumentPositionedInfo> errors, int errorCount, int warningCount,
      int warningOnSpaceCount) {
    updateValidationTooltip();
  }
}
