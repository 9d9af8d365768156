/*
 * Stand-in for the Text page of the XML editor engine (kind 2): the plain SimpleTextPage, seen by
 * the validation as the editor page (validate.EditorPage2). It owns the page's ValidationManager,
 * reads the content for it (and, through EditorValidationReader, for the resolvers), and keeps
 * the status and the problems the validation reports, which the editor shows in its validation
 * tooltip, the main window in its Results view, and as validation markers (for the quick fixes). It
 * draws no error marks in the text. Its XML operations run on the text through TextOperationExecutor.
 */
package ro.dalvetec.exml.editor.xmleditor.text;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.util.concurrent.TimeoutSemaphore;
import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.EditorStatus;
import ro.dalvetec.exml.editor.validate.EditorPage2;
import ro.dalvetec.exml.editor.validate.ReaderHolder;
import ro.dalvetec.exml.editor.validate.ValidationManager;
import ro.dalvetec.exml.editor.validate.ValidationStartException;
import ro.dalvetec.exml.editor.xmleditor.AbstractXmlEditor;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeProvider;
import ro.dalvetec.exml.editor.xmleditor.XmlPage;
import ro.dalvetec.exml.project.schema.ExternalSchemaChooser;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;
import ro.dalvetec.xml.catalogresolver.EditorValidationReader;

/**
 * The Text page of the XML editor.
 */
public class XmlTextPage extends SimpleTextPage implements EditorPage2, XmlPage,
    ro.dalvetec.exml.editor.XMLTextEditorPage, ro.dalvetec.exml.editor.xmleditor.XmlEditorPage {
  private static final long serialVersionUID = 1L;

  /** The editor. */
  private final AbstractXmlEditor xmlEditor;
  /** Taken while an operation (validation, save) runs on the document. */
  private final TimeoutSemaphore operationSemaphore = new TimeoutSemaphore();
  /** The validation of the page. */
  private final ValidationManager validationManager;
  /** The status the last validation set. */
  private volatile EditorStatus status = new EditorStatus();
  /** The problems the last validation reported. */
  private volatile List<DocumentPositionedInfo> problems = Collections.emptyList();
  /** The dialog choosing an external schema, made when first asked. */
  private ExternalSchemaChooser externalSchemaChooser;

  /**
   * @param editor The XML editor the page belongs to.
   */
  public XmlTextPage(AbstractXmlEditor editor) {
    super(editor);
    this.xmlEditor = editor;
    this.validationManager = new ValidationManager(this, null);
  }

  /**
   * @return The validation of the page.
   */
  public ValidationManager getValidationManager() {
    return validationManager;
  }

  /**
   * Validates the document on this thread, as the Validate action does.
   *
   * @return The problems found.
   */
  public List<DocumentPositionedInfo> validateDocument() {
    // The resources the validation reads come from the open editor when it holds unsaved content.
    CatalogResolverFactory.setEditorResolver(new EditorValidationReader(validationManager));
    try {
      validationManager.startValidationTask(0, false, 1, null);
    } catch (ValidationStartException e) {
      setStatus(new EditorStatus(e.getMessage(), true, 2));
    }
    return problems;
  }

  /**
   * @return The status the last validation set.
   */
  public EditorStatus getStatus() {
    return status;
  }

  /**
   * @return The problems the last validation reported.
   */
  public List<DocumentPositionedInfo> getValidationProblems() {
    return problems;
  }

  @Override public URL getEditorLocation() { return xmlEditor.getEditorLocation(); }
  @Override public String getContentType() { return xmlEditor.getContentType(); }
  @Override public boolean isModified() { return xmlEditor.isModified(); }
  @Override public boolean isNewDocument() { return xmlEditor.getEditorLocation() == null; }
  @Override public long getModificationTimeStamp() { return xmlEditor.getModificationTimeStamp(); }
  @Override public NonCloseableReader createReader() { return createReader(true); }
  @Override public ReaderHolder[] createReadersForValidation() { return new ReaderHolder[] {new ReaderHolder(createReader(true))}; }
  @Override public TimeoutSemaphore getOperationInProgressSemaphore() { return operationSemaphore; }
  @Override
  public void setStatus(EditorStatus status) {
    this.status = status;
    // The editor shows the status of each validation run, Validate with's too.
    javax.swing.SwingUtilities.invokeLater(xmlEditor::updateValidationTooltip);
  }

  @Override
  public void updateErrors(List<DocumentPositionedInfo> errors, int filterType, int status, int validationType) {
    problems = errors == null ? Collections.<DocumentPositionedInfo>emptyList() : new ArrayList<DocumentPositionedInfo>(errors);
    // In the main window the problems go to its Results view.
    if (ro.dalvetec.exml.Application.getInstance() instanceof ro.dalvetec.exml.StandaloneApplication) {
      ro.dalvetec.exml.Application.getInstance().updateProblemResults(
          ro.dalvetec.i18n.I18nManager.getTranslator().getString("Errors"), problems,
          ro.dalvetec.exml.editor.ProblemCategory.VALIDATION);
    }
  }

  @Override
  public ro.dalvetec.exml.editor.xmleditor.OperationExecutor getXMLOperationProcessor() {
    return new ro.dalvetec.exml.editor.xmleditor.TextOperationExecutor(getDocument());
  }

  /**
   * @return The validation markers: one for each problem of the last validation, at its line.
   */
  @Override
  public ro.dalvetec.exml.editor.markers.MarkersManager getMarkersManager() {
    return category -> {
      List<ro.dalvetec.ui.markers.Marker> markers = new ArrayList<ro.dalvetec.ui.markers.Marker>();
      javax.swing.text.Element root = getDocument().getDefaultRootElement();
      for (DocumentPositionedInfo problem : problems) {
        javax.swing.text.Element line = root.getElement(Math.max(0, Math.min(problem.getLine() - 1, root.getElementCount() - 1)));
        int start = Math.min(line.getStartOffset() + Math.max(0, problem.getColumn() - 1), line.getEndOffset());
        markers.add(new ro.dalvetec.ui.markers.Marker(category, start, start, problem));
      }
      return markers;
    };
  }

  @Override public void customizeDPI(DocumentPositionedInfo dpi) { }
  @Override public ErrorScanner getErrorScanner() { return xmlEditor.getErrorScanner(); }

  @Override
  public ErrorScanner getErrorScanner(SchemaDescriptor[] schemas, String systemID, String[] extensions) {
    return xmlEditor.getErrorScanner(schemas, systemID, extensions);
  }

  @Override public String getDefaultValidationEngine() { return ErrorScanner.XERCES_ENGINE; }
  @Override public boolean isWellFormedCheckSupported() { return true; }
  @Override public DocumentTypeProvider getDocumentTypeProvider() { return xmlEditor.getDocumentTypeProvider(); }
  @Override public ro.dalvetec.xml.xpath.XPathEffector getXPathEffector() { return xmlEditor.getXPathEffector(); }

  @Override
  public synchronized ExternalSchemaChooser getExternalSchemaChooserDialog() {
    if (externalSchemaChooser == null) {
      externalSchemaChooser = new ExternalSchemaChooser();
    }
    return externalSchemaChooser;
  }

  @Override public Object getKeyScopeContextProviderManager() { return null; }

  @Override
  public boolean saveBeforeExternalValidation(String engineType, boolean forceSave) {
    if (forceSave) {
      xmlEditor.save();
      return true;
    }
    return false;
  }
}
