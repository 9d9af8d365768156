/*
 * Stand-in for the syntax-highlighting text-page editor engine (kind 2): a plain Swing panel that
 * holds the editor's pages (the Text page is a JTextArea, see text/SimpleTextPage), loads the
 * document from its location, saves it back, and validates it on request through the error scanner
 * the subclass gives, keeping the problems found. It draws no syntax colours and runs no content
 * completion, folding, outline or page switching.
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
import ro.dalvetec.exml.editor.pagetext.TextPage;
import ro.dalvetec.exml.editor.xmleditor.text.SimpleTextPage;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.ValidationResult;
import ro.dalvetec.ui.application.action.FileChooserAction;
import ro.dalvetec.ui.marks.MarkerManager;
import ro.dalvetec.ui.marks.MarkerSet;
import ro.dalvetec.xml.xpath.XPathEffector;

/**
 * The base of the XML editors: pages, document, validation.
 */
public abstract class AbstractXmlEditor extends JPanel implements EditorBase, Descriptor {
  private static final long serialVersionUID = 1L;

  /** <code>true</code> when the editor learns the document structure (for completion). */
  protected boolean learnStructureEnabled;
  /** Creator of the comparison marks, <code>null</code> in the stand-in. */
  protected Object markCreatorAnyName;
  /** Creator of the breakpoints, <code>null</code> in the stand-in. */
  protected Object breakPointCreator;
  /** The actions of the Document menu. */
  protected final List<FileChooserAction> documentMenuActions = new ArrayList<FileChooserAction>();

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
    documentTypeProvider.initialize();
    createEditorActions();
  }

  /**
   * Reads the document from its location into the Text page.
   */
  private void load() {
    try (InputStream in = location.openStream()) {
      savedText = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new IllegalArgumentException("Cannot read " + location + ": " + e.getMessage(), e);
    }
    setText(savedText);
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
  public TextPage getTextPage() {
    return (TextPage) pages.get(SimpleTextPage.PAGE_ID);
  }

  /**
   * @return The Text page, made by the subclass.
   */
  protected abstract TextPage createTextPage();

  /**
   * @return The large document mode: 0 for a normal document.
   */
  protected int getLargeDocumentMode() {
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
   * Validates the document now and keeps the problems found.
   *
   * @return The problems found.
   */
  public List<DocumentPositionedInfo> checkForErrors() {
    List<DocumentPositionedInfo> found = new ArrayList<DocumentPositionedInfo>();
    ErrorScanner scanner = getErrorScanner();
    if (scanner != null) {
      NonCloseableReader reader = createReader();
      ValidationResult result = scanner.scan(getSystemId(), reader, 0, -1);
      if (result != null && result.getProblems() != null) {
        found.addAll(result.getProblems());
      }
    }
    problems = found;
    updateValidationTooltip();
    return found;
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
    validationTooltip = problems.isEmpty() ? "Validation successful" : problems.size() + " problem(s)";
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
  protected List<FileChooserAction> createEditorActions() {
    return new ArrayList<FileChooserAction>();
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
  public void close(boolean closedByUser) {
    tearDownEditor(closedByUser);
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
    return null;
  }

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
}
