package ro.dalvetec.exml.editor.xmleditor;

import java.awt.Frame;
import java.util.List;
import java.util.Map;

import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.contentcompletion.xml.CompletionHandler;
import ro.dalvetec.ecss.extensions.api.ExtensionsBundle;
import ro.dalvetec.ecss.extensions.api.link.IDTypeRecognizer;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.StandaloneEditor;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.EditorPage2;
import ro.dalvetec.exml.editor.SchemaDetector;
import ro.dalvetec.exml.editor.pagetext.TextPage;
import ro.dalvetec.exml.editor.validate.ValidationSupport;
import ro.dalvetec.exml.editor.xmleditor.actions.AllowChunkContentAction;
import ro.dalvetec.exml.editor.xmleditor.actions.AllowGroupMergeAction;
import ro.dalvetec.exml.editor.xmleditor.pageauthor.AuthorEditorPage;
import ro.dalvetec.exml.editor.xmleditor.text.TextPageFactory;
import ro.dalvetec.exml.masterfiles.MasterFilesListener;
import ro.dalvetec.exml.masterfiles.MasterFilesSupport;
import ro.dalvetec.exml.masterfiles.MasterFilesUtil;
import ro.dalvetec.exml.messages.MessageLog;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.ExtraErrorScanner;
import ro.dalvetec.exml.validate.scanners.CompoundErrorScanner;
import ro.dalvetec.find.FindAllElementsDialog;
import ro.dalvetec.quickfix.generic.ApplyAllDefaultQuickFixProposal;
import ro.dalvetec.ui.application.action.ApplicationAction;
import ro.dalvetec.ui.marks.MarkerManager;
import ro.dalvetec.ui.marks.MarkerSet;

/**
 * <p>
 *  Xml editor.
 * <p>
 * 
 *
 */
public class XmlEditor extends AbstractXmlEditor implements ValidationSupport, TransformationHost, EditorComponent {

  /**
   * Master files support, may be null.
   */
  private final MasterFilesSupport masterFilesSupport = 
      Application.getInstance().getMasterFilesSupport();
  /**
   * Listener reacting to master files changes.
   */
  private MasterFilesListener masterFilesListener = new MasterFilesListener() {

    @Override
    public String getSystemId() {
      return XmlEditor.this.getSystemId();
    }

    // Order matters: stale messages for this file are cleared, the schema is re-detected, and only
    // then does validation run, so errors are checked against the schema the new master files
    // imply. The tooltip is updated last so it shows that result.
    @Override
    public void masterFilesChanged() {
      String absoluteLocation = MasterFilesUtil.getAbsoluteLocation(XmlEditor.this.getEditorLocation());
      // Messages are cleared only when the editor location resolves to an absolute location;
      // otherwise clearing is skipped and the schema reload and validation still run.
      if (absoluteLocation != null) {
        MessageLog.clear(absoluteLocation);
      }
      XmlEditor.this.useDetectedSchema();
    	XmlEditor.this.checkForErrors();
      XmlEditor.this.updateValidationTooltip();
    }

    @Override
    public String getContentType() {
      return XmlEditor.this.getContentType();
    }

    @Override
    public void revalidate() {
      XmlEditor.this.checkForErrors();
    }

    // Always null; this listener offers no schema location of its own.
    @Override
    public String getSchemaLocation() {
      return null;
    }

  };

  /**
   * Runs the transformation scenarios of the editor.
   */
  private final TransformationAssistant transformationAssistant =
      new EditorTransformationAssistant(this, status -> getStatusModel().setStatus(status));

  /**
   * <p>
   * Construct an editor.
   * </p>
   * 
   * @param application      The application frame.
   * @param editorManager    The editor manager.
   * @param standaloneEditor The standalone editor context.
   * @param compMark         Comparison Markers.
   * @param bcMarkerManager  Breakpoint marker manager.
   */
  public XmlEditor(
      Frame application,
      EditorManager editorManager,
      StandaloneEditor standaloneEditor,
      MarkerSet compMark,
      MarkerManager bcMarkerManager) {
    this(application, editorManager, null, standaloneEditor, compMark, bcMarkerManager);
  }

  /**
   * <p>
   * Construct an editor associated to a file location.
   * </p>
   * 
   * @param application      The application frame.
   * @param editorManager    The editor manager.
   * @param location         The XML file  to load.
   * @param standaloneEditor The standalone editor context.
   * @param compMark         Comparison Markers.
   * @param bcMarkerManager  Breakpoint marker manager.
   */
  public XmlEditor(
      Frame application,
      EditorManager editorManager,
      String location,
      StandaloneEditor standaloneEditor,
      MarkerSet compMark,
      MarkerManager bcMarkerManager) {
    this(application, editorManager, "text/xml", location,
        standaloneEditor, compMark, bcMarkerManager);
  }

  /**
   * <p>
   * Construct an editor associated to a file location.
   * </p>
   * 
   * @param application      the application frame.
   * @param editorManager    The editor manager.
   * @param contentType      The editor content type
   * @param location         A file location.
   * @param standaloneEditor The standalone editor context.
   * @param compMark         Comparison Markers.
   * @param bcMarkerManager  Breakpoint marker manager.
   */
  public XmlEditor(
      Frame application,
      EditorManager editorManager,
      String contentType,
      String location,
      StandaloneEditor standaloneEditor,
      MarkerSet compMark,
      MarkerManager bcMarkerManager) {
    super(application, editorManager, contentType, location, standaloneEditor, compMark,
        bcMarkerManager);
    learnStructureEnabled = true;
    
    // The support may be null. tearDownEditor checks the same condition, so adding and removing
    // the listener stay paired.
    if (masterFilesSupport != null) {
      masterFilesSupport.addMasterFilesListener(masterFilesListener);
    }
  }
  
  @Override
  public ErrorScanner getErrorScanner() {
    // Schema detection runs again on every call. The result is null when detection yields no
    // schema scanner and no extra scanners.
    SchemaDetector schemaDescriptor = new SchemaDetector();
    schemaDescriptor.detect(this);
    SchemaDescriptor [] schemasDescriptorFromSysID = schemaDescriptor.getSchemaDescriptors();
    List extraScanners = schemaDescriptor.getExtraScanners();
    ErrorScanner errorScanner = getErrorScanner(
        schemasDescriptorFromSysID, schemaDescriptor.getSystemId(), null);
    // Combine with the extra scanners, if there are any.
    if (extraScanners != null && !extraScanners.isEmpty()) {
      // When both kinds of scanner exist, the extra scanners come first in the compound scanner
      // and the schema scanner second.
      ErrorScanner extraErrorScanner = new ExtraErrorScanner(extraScanners);
      if (errorScanner != null) {
        // extra scanners + schema errors scanner
        errorScanner = 
            new CompoundErrorScanner(
                new ErrorScanner[] {
                    extraErrorScanner, errorScanner});
      } else {
        errorScanner = extraErrorScanner;
      } 
    } 
    return errorScanner;
  }
  
  @Override
  public ErrorScanner getErrorScanner(SchemaDescriptor[] sds, String systemID, String [] schemaUrlsFromSchemaPI) {
    return ErrorScannerFactory.createErrorScanner(this, sds, systemID);
  }
  
  @Override
  public void resetValidationCache() {
    super.resetValidationCache();
    ValidationCache.getInstance().clear(this, true);
  }
  
  @Override
  public void useDetectedSchema() {
    DocumentTypeProvider docTypeProvider = getDocumentTypeProvider();
    // Does nothing when no document type provider is available.
    if (docTypeProvider != null) {
      docTypeProvider.reloadSchema(false);
    }
  }
  
  @Override
  public String getHelpPageID() {
    String helpId = null;

    // The current page supplies its own help topic. The general XML editing topic is used only
    // when no page is current.
    EditorPage2 page = getCurrentPage();
    if (page != null) {
      helpId = page.getHelpPageID();
    } else {
      helpId = "editing-xml-documents";
    }
    
    return helpId;
  }

  @Override
  protected String getValidationOptionPageID() {
    return "key.xml.parser.option.pane";
  }
  
  @Override
  protected TextPage createTextPage() {
    return TextPageFactory.getInstance().createTextPage(getLargeDocumentMode(), this, 
        markCreatorAnyName, breakPointCreator);
  }
  
  @Override
  public IDTypeRecognizer getIDTypeRecognizer() {
    IDTypeRecognizer docTypeRecognizer = null;
    DocumentTypeProvider docTypeProvider = getDocumentTypeProvider();
    if (docTypeProvider != null) {
      CompletionHandler schemaManager = docTypeProvider.getSchemaManager();
      // A disposed schema manager is not asked for a recognizer.
      if (schemaManager != null && !schemaManager.isDisposed()) {
        docTypeRecognizer = schemaManager.getIDTypeRecognizer();
      }
    }
    
    IDTypeRecognizer extRecognizer = null;
    ExtensionsBundle extensionsBundle = getExtensionsBundle();
    if (extensionsBundle != null) {
      extRecognizer = extensionsBundle.createIDTypeRecognizer();
    }
    
    // Null only when neither source gives a recognizer. Otherwise the composite is built even when
    // one of its two arguments is null.
    return docTypeRecognizer == null 
        && extRecognizer == null 
        ? null 
            : new CompositeIDTypeRecognizer(docTypeRecognizer, extRecognizer);
  }
  
  @Override
  public void outlinerPrefferedAttributesListChanged() {
    super.outlinerPrefferedAttributesListChanged();
    // Null when the editor has no page registered under this key. The listed attributes are also
    // forwarded to that page.
    AuthorEditorPage editorPage = (AuthorEditorPage)getEditorPage("Author");
    if(editorPage != null) {
      editorPage.outlinerPrefferedAttributesListChanged();
    }
  }
  
  @Override
  public CompletionHandler getDefaultSchemaManager() {
    return null;
  }
  
  @Override
  protected List<ApplicationAction> createEditorActions() {
    List<ApplicationAction> result = super.createEditorActions();
    // Each action goes both into the returned list and into the document menu actions.
    AllowChunkContentAction allowChunkContent = new AllowChunkContentAction(this);
    result.add(allowChunkContent);
    documentMenuActions.add(allowChunkContent);
    AllowGroupMergeAction allowGroupMerge = new AllowGroupMergeAction(this);
    result.add(allowGroupMerge);
    documentMenuActions.add(allowGroupMerge);
    // Applies the default quick fix of each problem of the document.
    ApplicationAction applyAllFixes = new ApplicationAction(messages, "Apply_all_default_quick_fix_proposals",
        "Document") {
      @Override
      protected void exe(java.awt.event.ActionEvent e) {
        new ApplyAllDefaultQuickFixProposal().apply();
      }
    };
    result.add(applyAllFixes);
    documentMenuActions.add(applyAllFixes);
    // Finds the elements that have a name, attribute and value.
    ApplicationAction findAllElements = new ApplicationAction(messages, "Find_All_Elements", "Find", true) {
      @Override
      protected void exe(java.awt.event.ActionEvent e) {
        if (getCurrentPage() instanceof XmlEditorPage) {
          FindAllElementsDialog.getInstance().show((XmlEditorPage) getCurrentPage());
        }
      }
    };
    result.add(findAllElements);
    return result;
  }
  
  @Override
  public void scheduleAutomaticValidationTask() {
    // Automatic validation uses the same scheduling as regular validation.
    scheduleValidationTask();
  }
  
  /**
   * Tears down the editor and unregisters the master files listener.
   * 
   * @param closedByUser Passed on to the super implementation.
   */
  @Override
  protected void tearDownEditor(boolean closedByUser){
    // The superclass teardown runs first; the master files listener is removed afterwards.
    super.tearDownEditor(closedByUser);
    
    if (masterFilesSupport != null) {
      masterFilesSupport.removeMasterFilesListener(masterFilesListener);
    }
  }
  
  @Override
  protected void fillPropertiesMap(Map<String, String> properties) {
    super.fillPropertiesMap(properties);
    
    // Master files properties are added after the superclass has filled the map.
    MasterFilesUtil.fillProperties(this.getEditorLocation(), properties);
  }

  @Override
  public TransformationAssistant getTransformationAssistant() {
    return transformationAssistant;
  }

  @Override
  public ro.dalvetec.exml.editor.persistance.DocumentTypePO getDocumentType() {
    DocumentTypeProvider docTypeProvider = getDocumentTypeProvider();
    return docTypeProvider != null && docTypeProvider.getDocumentTypeInfo() != null
        ? docTypeProvider.getDocumentTypeInfo().getDocumentType() : null;
  }

  @Override
  public String getDefaultScenarioType() {
    return "XML";
  }

  /**
   * @return The CSS of the document's framework and those the saved document associates itself.
   */
  @Override
  public ro.dalvetec.ecss.persistance.CSSDescriptorPO[] getCSSDescriptors() {
    return new ro.dalvetec.exml.editor.UrlEditorContext(getEditorLocation(), true).getCSSDescriptors();
  }
}
