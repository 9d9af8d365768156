/*
 * Provides a YAML text editor that adds schema detection, validation, content completion, an
 * outline, folding, go-to-definition and clipboard path actions to the shared validating base
 * editor. Schema detection runs on one background timer shared by all instances: document edits,
 * document type changes, scenario updates and input sanity checks each call
 * scheduleSchemaDetection, which cancels any pending task and queues a new one that asks the
 * schema manager provider to detect the schema. The constructor creates the document type
 * provider, while init creates the schema manager provider and the completion manager, and dispose
 * unregisters all of them. Validation builds its error scanner from document type schemas, from
 * scenario schemas or from a schema detected in the text. Pretty printing and schema association
 * both hold the operation semaphore while they run.
 */
package com.valtevik.editor.editors.yaml;

import com.valtevik.editor.editors.ValidationBaseEditor;
import com.valtevik.editor.editors.json.SchemaUrlDialog;
import com.valtevik.editor.editors.EditorVerifyHandler;
import com.valtevik.editor.editors.EditorConfiguration;
import com.valtevik.editor.editors.xml.EditorPage;
import com.valtevik.editor.editors.xml.SchematronRulesChooserDialog;
import com.valtevik.editor.editors.yaml.outline.YAMLOutlinePage;
import com.valtevik.editor.EditorAction;
import com.valtevik.editor.MessageReporter;
import com.valtevik.editor.util.EditorErrorInfo;
import com.valtevik.editor.util.URLUtil2;
import com.valtevik.editor.editors.fold.FoldProjectionUpdater;
import com.valtevik.editor.editors.fold.WhitespaceFoldingManager;
import com.valtevik.editor.document.InhibitableDocumentListener;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.annotations.obfuscate.SkipLevel;
import ro.dalvetec.annotations.obfuscate.SkipObfuscate;
import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.util.concurrent.SemaphoreTimeoutException;
import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.contentcompletion.schema.DefaultSchemaManagerProvider;
import ro.dalvetec.contentcompletion.schema.SchemaManagerProvider;
import ro.dalvetec.contentcompletion.xml.CompletionHandler;
import ro.dalvetec.contentcompletion.xml.completion.ContentCompletionManager;
import ro.dalvetec.document.Descriptor;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.document.LineDelimiterUtil;
import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.document.fold.DefaultFoldVerifier;
import ro.dalvetec.document.fold.FoldVerifier;
import ro.dalvetec.ecss.extensions.api.ExtensionsBundle;
import ro.dalvetec.ecss.persistance.CSSDescriptorPO;
import ro.dalvetec.exml.editor.BlockCommentInfo;
import ro.dalvetec.exml.editor.DocumentTypeInfo;
import ro.dalvetec.exml.editor.EditorStatus;
import ro.dalvetec.exml.editor.ScenarioSchemaResolver;
import ro.dalvetec.exml.editor.jsonanchor.SchemaDetector;
import ro.dalvetec.exml.editor.jsonanchor.schema.SchemaAssociationUtil;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.scenario.BaseScenario;
import ro.dalvetec.exml.editor.scenario.ScenarioListener;
import ro.dalvetec.exml.editor.structured.PathComputer;
import ro.dalvetec.exml.editor.structured.ReaderConverter;
import ro.dalvetec.exml.editor.structured.SchemaAwareEditor;
import ro.dalvetec.exml.editor.structured.XPathFormatter;
import ro.dalvetec.exml.editor.structured.definition.DefinitionFinder;
import ro.dalvetec.exml.editor.validate.ScenarioManager;
import ro.dalvetec.exml.editor.validate.ValidationException2;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeProvider;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeChangeAdapter;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrintException;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrinter;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.logging.MessageLog;
import ro.dalvetec.exml.project.chooser.ExternalSchemaChooser;
import ro.dalvetec.exml.validate.DefaultSchemasErrorScanner;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.ErrorScannerFactory;
import ro.dalvetec.exml.validate.scanners.CompositeErrorScanner;
import ro.dalvetec.exml.validate.scanners.json.SchemaDetectionResult;
import ro.dalvetec.exml.validate.scanners.json.SchemaType;
import ro.dalvetec.exml.validate.scanners.yaml.YamlScanException;
import ro.dalvetec.exml.validate.scanners.yaml.YamlScanner;
import ro.dalvetec.exml.validate.scanners.yaml.YamlSchemaScanner;
import ro.dalvetec.ui.application.CancellableTimerTask;
import ro.dalvetec.ui.application.TaskTimer;
import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.xml.DefinitionLocation;

@SkipObfuscate(classes = SkipLevel.NOT_SPECIFIED, fields = SkipLevel.NOT_SPECIFIED, methods = SkipLevel.PUBLIC)
public class YAMLTextEditor extends ValidationBaseEditor implements SchemaAwareEditor {

  /**
   * <code>LOGGER</code> - logging
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(YAMLTextEditor.class);
  
  /**
   * The task scheduler.
   */
  public static final TaskTimer SCHEMA_DETECTION_TIMER = new TaskTimer("YAML Schema Detection Timer", true);
   
  /**
   * Timer task used for delaying and deferring the schema detection. 
   */
  private CancellableTimerTask schemaDetectionTask = null;
  
  /**
   * Schedules the schema detection on document changes.
   */
  private IDocumentListener documentListener = new IDocumentListener() {
    
    // Every edit passes false, which gives a delay of 1000. Each call cancels the pending task, so
    // during a burst of typing detection runs only once, about 1000 after the last change.
    @Override
    public void documentChanged(DocumentEvent event) {
      scheduleSchemaDetection(false);
    }
    
    @Override
    public void documentAboutToBeChanged(DocumentEvent event) {}
  };
  /**
   * The outline page that interpret and parses YAML model.
   */
  private YAMLOutlinePage outlinePage = null;

  /**
   * Provider used for detecting and updating document type
   */
  private DocumentTypeProvider documentTypeProvider;
  /**
   * The dropdown content completion manager.
   */
  private ContentCompletionManager contentCompletionManager;
  /**
   * Schema manager provider.
   */
  private SchemaManagerProvider schemaManagerProvider;
  /**
   * Scenario listener.
   */
  private ScenarioListener scenarioListener;
  /**
   * Handles the verify events before they reach the editor.
   */
  private EditorVerifyHandler verifyHandler;

  /**
   * Constructor
   */
  public YAMLTextEditor() {
    super();
    // preVerifyEvent uses verifyHandler without a null check, so it must be set before any verify
    // event arrives. createVerifyHandler is protected and may be overridden.
    verifyHandler = createVerifyHandler();
    documentTypeProvider = createDocumentTypeProvider();
    // The provider is registered with the scenario manager here, before init, and dispose removes
    // it before it disposes the provider.
    ScenarioManager.getInstance().addListener(documentTypeProvider);
    // Each document type change logs the new type, if there is one, and reschedules schema
    // detection with no delay.
    documentTypeProvider.addChangeListener(createDocumentTypeListener());
  }

  /**
   * Create the document type provider.
   */
  private DocumentTypeProvider createDocumentTypeProvider() {
    // The Descriptor lets the provider ask this editor for its location, content type and current
    // text whenever it needs them.
    return new DocumentTypeProvider(new Descriptor() {
      
      @Override
      public URL getEditorLocation() {
        return YAMLTextEditor.this.getEditorLocation();
      }
      
      @Override
      public String getContentType() {
        return YAMLTextEditor.this.getContentType();
      }
      
      @Override
      public NonCloseableReader createReader() {
        NonCloseableReader reader = null;
        // In a multipage host the reader comes from the active page. With no host or no active
        // page, the editor's own non-closeable reader is used.
        EditorPage currentPage = getMultiPageHost() != null ? 
            getMultiPageHost().getEditorActivePage() : null;
        if(currentPage != null) {
          reader = currentPage.createReader(true);
        } else {
          reader = YAMLTextEditor.this.createNonCloseableReader();
        }
        // Only text readers, from the Text page or from the editor itself, go through
        // ReaderConverter. If the conversion throws, the unconverted reader still held in reader
        // is returned.
        if(currentPage == null || "Text".equals(currentPage.getPageID())) {
          try {
            reader = ReaderConverter.convert(reader);
          } catch (IOException e) {
            LOGGER.debug(String.valueOf(e), e);
          }
        } 
        return reader;
      }
    });
  }
  
  /**
   * Listens to the document type changes. 
   */
  private DocumentTypeChangeAdapter createDocumentTypeListener() {
    return new DocumentTypeChangeAdapter() {
      
      @Override
      public void documentTypeChanged(DocumentTypePO documentType, ExtensionsBundle bundle, long ticks) {
        // A null document type logs nothing, but detection is still rescheduled.
        if(documentType != null) {
          StringBuilder msg = new StringBuilder("DocumentType changed for file: ");
          msg.append(getSystemId()).append("\nDocumentType: ").append(documentType.getName());
          msg.append(" - ").append(documentType.getStoreLocation());
          MessageLog.log(msg.toString());
        }
        scheduleSchemaDetection(true);
      }
      
      @Override
      public void cssChanged(CSSDescriptorPO[] cssDescriptors, long timestamp, boolean authorDocTypeChange) {
        StringBuilder msg = new StringBuilder();
        // A null or empty descriptor array logs a single "No CSS files" line instead. Each href
        // has editor variables expanded against the system ID before it is logged.
        if (cssDescriptors != null && cssDescriptors.length > 0) {
          msg.append("CSS files changed for file: ").append(getSystemId());
          for (int i = 0; i < cssDescriptors.length; i++) {
            msg.append("\nCSS: ").append(cssDescriptors[i].getTitle());
            msg.append(" - ").append(EditorVariables.expandEditorVariables(
                cssDescriptors[i].getHref(), getSystemId()));
          }
        } else {
          msg.append("No CSS files available for file: ").append(getSystemId());
        }
        MessageLog.log(msg.toString());
      }
    };
  }

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    // super.init runs first; getDocument() is used at the end of this method to attach the edit
    // listener.
    super.init(site, input);
    
    documentTypeProvider.initialize();
    // The provider is initialized before the schema manager and completion manager are built on
    // it. Detection tasks skip their work while schemaManagerProvider is null, so the first
    // detection scheduled below depends on this assignment.
    schemaManagerProvider = new DefaultSchemaManagerProvider(this, documentTypeProvider);
    contentCompletionManager = new ContentCompletionManager(documentTypeProvider, getDocumentAdaptorProvider());
    contentCompletionManager.install(documentTypeProvider);

    // schedule the first schema detection on each file open.
    scheduleSchemaDetection(false);
    
    // getMonitoredURL gives the scenario manager this editor's location. Any scenario update
    // reschedules detection with no delay.
    scenarioListener = new ScenarioListener() {
      
      @Override
      public void scenarioUpdated(BaseScenario scenario, byte type) {
        scheduleSchemaDetection(true);
      }
      
      @Override
      public URL getMonitoredURL() {
        return getEditorLocation();
      }
    };
    ScenarioManager.getInstance().addListener(scenarioListener);
    // Add validation listeners
    getDocument().addDocumentListener(documentListener);
  }

  @Override
  public void dispose() {
    // Each teardown step is null-guarded because these fields are only assigned in the constructor
    // or in init.
    if (this.scenarioListener != null) {
      ScenarioManager.getInstance().removeListener(scenarioListener);
    }
    if(documentTypeProvider != null) {
      ScenarioManager.getInstance().removeListener(documentTypeProvider);
      if(contentCompletionManager != null) {
        contentCompletionManager.uninstall(documentTypeProvider);
      }
      documentTypeProvider.dispose();
      // With the provider cleared, getDocumentType returns null and getErrorScanner falls back to
      // the scenario resolver.
      documentTypeProvider = null;
    }
    
    if(schemaManagerProvider instanceof DefaultSchemaManagerProvider) {
      ((DefaultSchemaManagerProvider) schemaManagerProvider).dispose();
    }
    // A pending task is cancelled here so it does not call detectSchema after the provider above
    // has been disposed.
    if (schemaDetectionTask != null) {
      schemaDetectionTask.cancel();
    }
    
    if (getDocument() != null) {
      getDocument().removeDocumentListener(documentListener);
    }
    
    super.dispose();
  }
  
  @Override
  protected void doSetInput(IEditorInput input) throws CoreException {
    super.doSetInput(input);
    // The outline page exists only after getAdapter has been asked for it, so before that there is
    // nothing to refresh.
    if (outlinePage != null) {
      // Tell the outline to refresh.
      outlinePage.refreshOutline();
    }
  }
  
  @Override
  public void sanityCheckState(IEditorInput input) {
   super.sanityCheckState(input);
   // Run schema detection for this URL without delay.
   scheduleSchemaDetection(true);
  }
  
  /**
   * Schedule the schema detection task.
   * 
   * @param wait <code>true</code> if it should be executed without delay, 
   * otherwise <code>false</code>.
   */
  private void scheduleSchemaDetection(boolean wait) {
    // Cancelling first keeps at most one pending task per editor, so the latest request wins. For
    // example, calls with false at time 0 and time 400 run detection once, at about 1400.
    if (schemaDetectionTask != null) {
      schemaDetectionTask.cancel();
    }
    
    schemaDetectionTask = new CancellableTimerTask() {
      @Override
      protected void runTask() {
        // The provider is still null when a document type event arrives before init, so the task
        // then does nothing.
        if (schemaManagerProvider != null) {
          schemaManagerProvider.detectSchema();
        }
      }
    };
    // A true flag gives a delay of 0 and false gives 1000.
    SCHEMA_DETECTION_TIMER.schedule(schemaDetectionTask, wait ? 0L : 1000L);
  }
  
  /**
   * Create the verification handle.
   */
  protected EditorVerifyHandler createVerifyHandler() {
    return new YAMLAutoEdit(this);
  }
  
  @Override
  protected void preVerifyEvent(VerifyEvent event) {
    // The YAML auto-edit handler sees the event before the base editor's verify handling, so any
    // change it makes to the event is what super receives.
    verifyHandler.handleVerifyEvent(event);
    super.preVerifyEvent(event);
  }
  
  @Override
  public String getContentType() {
    return "text/yaml";
  }

  @Override
  protected String getActionsScope() {
    return "com.valtevik.editor.yamlEditorScope";
  }

  @Override
  public String getHelpPageID() {
    return "editing-yaml";
  }
  
  @Override
  public BlockCommentInfo[] getBlockCommentInfo() {
    // A null result means YAML gets no block comments; commenting uses the line comment action
    // with "#" instead.
    return null;
  }

  @Override
  public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
    Object result = null;
    // The outline page is cached and rebuilt only after it has been disposed, so repeated requests
    // share one page.
    if (adapter.equals(IContentOutlinePage.class)) {
      if (outlinePage == null || outlinePage.isDisposed()) {
        outlinePage = new YAMLOutlinePage(this);
      }
      result = outlinePage;  
    } else {
      result = super.getAdapter(adapter);
    }
    return result;
  }

  @Override
  protected FoldVerifier createFoldVerifyer(int mode) {
    // verifyFolding is a no-op, so edits never trigger fold verification here; the folds come from
    // the whitespace folding manager below.
    return new DefaultFoldVerifier(getDocumentAdaptor(), 2) {
      @Override
      public void verifyFolding(int offset) {
        // Do nothing
      }
    };
  }
  
  @Override
  protected FoldProjectionUpdater createProjectionUpdater() {
    // The folding manager's document listener is installed and removed through the editor's
    // inhibitable listener list rather than directly on the document.
    return new WhitespaceFoldingManager() {
      @Override
      protected void removeListener(InhibitableDocumentListener documentListener) {
        YAMLTextEditor.this.removeInhibitableDocumentChangeListener(documentListener);
      }
      
      @Override
      protected void installListener(InhibitableDocumentListener documentListener) {
        YAMLTextEditor.this.addInhibitableDocumentChangeListener(documentListener);
      }
    };
  }

  @Override
  protected EditorConfiguration createConfiguration() {
    return new YAMLSupportFactory(this);
  }

  @Override
  public DocumentTypeProvider getDocumentTypeProvider() {
    return documentTypeProvider;
  }
  
  @Override
  public DocumentTypePO getDocumentType() {
    // Returns null after dispose, or while the provider has no document type info yet.
    return documentTypeProvider != null && documentTypeProvider.getDocumentTypeInfo() != null ? 
        documentTypeProvider.getDocumentTypeInfo().getDocumentType() : null;
  }
  
  @Override
  public SchemaManagerProvider getSchemaManagerProvider() {
    return schemaManagerProvider;
  }
  
  @Override
  public ErrorScanner getErrorScanner() {
    ErrorScanner errorScanner = null;
    SchemaDescriptor[] schemas = null;
    List defaultSchemas = null;
    String scenarioName = null;
    
    // Document type schemas are tried first. Only when they are null, not merely empty, does the
    // scenario resolver supply the schemas, the default schemas and the scenario name.
    if(documentTypeProvider != null) {
      DocumentTypeInfo docTypeInfo = documentTypeProvider.getDocumentTypeInfo();
      if(docTypeInfo != null) {
        schemas = docTypeInfo.getSchemaDescriptors();
      }
    }
    
    if(schemas == null) {
      ScenarioSchemaResolver docUtil = new ScenarioSchemaResolver();
      docUtil.resolve(this);
      schemas = docUtil.getSchemaDescriptors();
      defaultSchemas = docUtil.getDefaultSchemas();
      scenarioName = docUtil.getScenarioName();
    }
    
    // Validation against the detected or scenario schemas
    ErrorScanner defaultsScanner = getErrorScanner(schemas, scenarioName, null);
    
    // Validation against the default schemas, if any, runs first.
    if (defaultSchemas != null && !defaultSchemas.isEmpty()) {
      // Default schemas are checked by their own scanner. It is combined with the schema scanner
      // only when that scanner exists; otherwise it is the whole result.
      DefaultSchemasErrorScanner builtInScanner = new DefaultSchemasErrorScanner(defaultSchemas);
      if(defaultsScanner != null) {
        errorScanner = new CompositeErrorScanner(new ErrorScanner [] {builtInScanner, defaultsScanner});
      } else {
        errorScanner = builtInScanner;
      }
    } else {
      errorScanner = defaultsScanner;
    }
    
    return errorScanner;
  }

  @Override
  public ErrorScanner getErrorScanner(SchemaDescriptor[] schemas,
      String scenarioName, String[] nonEmbeddedSshemas) {
    // When the factory returns no scanner for the given schemas, a schema is looked for in the
    // document text itself.
    ErrorScanner scanner = ErrorScannerFactory.createYamlSchemaScanner(schemas);
    if(scanner == null) {
      SchemaDetectionResult schemaInfo = new SchemaDetectionResult(null);
      YamlScanException lastScanException = null;
      try {
        // If detection throws, schemaInfo keeps the result built from null, and the caught
        // exception is handed to YamlScanner below.
        schemaInfo = SchemaDetector.detectSchema(getEditorLocation(), createReader());
      } catch(YamlScanException ysxc) {
        lastScanException = ysxc;
      }
      // Only a detected JSON schema leads to schema validation, with that single source. Any other
      // outcome falls back to plain YAML scanning.
      if(schemaInfo.getSchemaType() == SchemaType.SCHEMA_JSON) {
        scanner = new YamlSchemaScanner(Collections.singletonList(schemaInfo.getSchemaSource()));
      } else {
        scanner = new YamlScanner(lastScanException);
      }
    }
    return scanner;
  }

  public void wellform() {
    try {
      // The flag is set inside the try block, so the finally clause always resets it, even if the
      // check throws.
      setSkipErrorCheck(true);
      try {
        // ValidationException2 is swallowed here. Any other exception still propagates, but only
        // after the flag has been reset.
        getValidationAssistant().checkWellFormedness(1);
      } catch (ValidationException2 e) {
        // Ignore wellform validation here.
      }
    } finally {
      setSkipErrorCheck(false);
    }
  }
  
  public void validateExternal() {
    try {
      setSkipErrorCheck(true);
      // The same set-and-reset pattern as wellform, except that no exception is caught.
      getValidationAssistant().runExternalValidation();
    } finally {
      setSkipErrorCheck(false);
    }
  }

  @Override
  public ExternalSchemaChooser getExternalSchemaChooserDialog() {
    // The chooser is given the edited file's location as its base location.
    SchematronRulesChooserDialog dlg = new SchematronRulesChooserDialog(getSite().getShell(), 
        false, 
        messages.getString("Embedded_schematron_rules"), 
        true);
    dlg.setBaseLocation(getEditorLocation());
    return dlg;
  }

  @Override
  public List<IHyperlinkDetector> getHyperlinkDetectors() {
    List<IHyperlinkDetector> detectors = super.getHyperlinkDetectors();
    // super may return null, so a fresh list is made before the YAML detector is appended.
    if(detectors == null) {
      detectors = new ArrayList<IHyperlinkDetector>();
    }
    detectors.add(new YAMLHyperlinkDetector(this, schemaManagerProvider));
    return detectors;
  }

  /**
   * Go To definition
   */
  public void goToDefinition() {
    DefinitionFinder finder = new DefinitionFinder(schemaManagerProvider);
    // The definition is looked up at the caret position through the schema manager provider.
    DefinitionLocation definition = finder.findDefinition(getSyntaxDocumentProvider(), getCaretPosition());

    if (definition != null) {
      URL definitionUrl = definition.getURL();
      try {
        // A null result from openInEditor means no editor input could be resolved for the URL,
        // which is reported as an error. On success the status is set with a null message.
        if(URLUtil2.openInEditor(definitionUrl, null) != null) {
          setStatus(new EditorStatus(null, true, 0));
        } else {
          Application.getInstance().showErrorMessage("Could not solve editor input for URL source: " + definitionUrl);
        }
      } catch (PartInitException e) {
        if(LOGGER.isDebugEnabled()) {
          LOGGER.debug(e, e);
        }
        Application.getInstance().showErrorMessage(e.getMessage());
      }
    } else {
      Application.getInstance().showErrorMessage(messages.getString("No_definition_found"));
    }
  }
  
  /**
   * Copies the JSON pointer to the clipboard.
   */
  public void copyJSONPointerToClipboard() {
    // A null or empty pointer makes copyToClipboard clear the clipboard instead of copying.
    String jsonPointer = PathComputer.computeJSONPointer(getSyntaxDocumentProvider().getSyntaxDocument(), getCaretPosition());
    copyToClipboard(jsonPointer);
  }
  
  /**
   * Copies the XPath expression to the clipboard.
   */
  public void copyXPathToClipboard() {
    SyntaxDocumentBase doc = getSyntaxDocumentProvider().getSyntaxDocument();
    String xpathExpression = PathComputer.computeXPath(doc, getCaretPosition(), true);
    // Formatting is applied only when an XPath was computed; a null result goes straight to
    // copyToClipboard, which clears the clipboard.
    if(xpathExpression != null) {
      xpathExpression = XPathFormatter.format(xpathExpression, true, doc);
    }
    copyToClipboard(xpathExpression);
  }
  
  /**
   * Put the text on the clipboard.
   * 
   * @param text The text to copy.
   */
  private void copyToClipboard(String text) {
    // Copy the XPath or JSON pointer expression to clipboard
    Transfer[] dataTypes = new Transfer [] {TextTransfer.getInstance()};
    // SWT rejects an empty string as text data, so for null or empty input a single space is
    // placed on the clipboard and then cleared. This still removes the previous content.
    if (text == null || text.isEmpty()) {
      clipboard.setContents(new String[]{" "}, dataTypes);
      clipboard.clearContents();
    } else {
      clipboard.setContents(new String [] {text}, dataTypes);
    }
  }
  
  /**
   * Associate a schema to the document.
   */
  public void associateSchema() {
    SyntaxDocumentBase doc = getSyntaxDocumentProvider().getSyntaxDocument();
    // The result is a start and end pair. A start of -1 means no place for an association was
    // found, and the method stops before taking the semaphore.
    int[] startAndEndOfSchemaAssociation = SchemaAssociationUtil.findSchemaAssociation(doc);
    if(startAndEndOfSchemaAssociation[0] == -1) {
      EditorStatus errorStatus = new EditorStatus(SchemaAssociationUtil.formatStatus(messages.getString("Failed")), true, 2);
      setStatus(errorStatus);
      Application.getInstance().showErrorMessage(messages.getString("JSON_structure_improper_for_association"), messages.getString("Error"));
      return;
    }
    
    try {
      // If the semaphore cannot be acquired within 2000, an error is shown and nothing is changed.
      // The finally clause below, which releases it, is only reached after a successful acquire.
      getOperationInProgressSemaphore().aquireWithTimeout(2000);
    } catch (SemaphoreTimeoutException e) {
      Application.getInstance().showErrorMessage(e);
      return;
    }
    
    EditorStatus editorStatus = new EditorStatus(SchemaAssociationUtil.formatStatus(messages.getString("In_progress")));
    setStatus(editorStatus);
    
    try {
      String [] filter = new String [] {"*.json", "*.jschema"};
      SchemaUrlDialog dlg = new SchemaUrlDialog(
          this.getSite().getShell(),
          messages.getString("Specify_schema"), 
          "Validate", 
          "URL:", 
          "new_json_schemas",
          filter,
          -1,
          false,
          true);
      // Browse relative to the edited file.
      dlg.setBrowseLocation(getEditorLocation());
      String schemaUrl = null;
      // If the dialog is cancelled, schemaUrl stays null and the status is reset to an empty one.
      if(dlg.open() == Dialog.OK) {
        schemaUrl = dlg.getSchemaURL();
      }

      if(schemaUrl != null) {
        beginCompoundEdit();
        // An empty URL is reported as a failure and the document is not edited.
        if(!schemaUrl.isEmpty()) {
          insertSchemaAssociation(schemaUrl, doc, startAndEndOfSchemaAssociation);
          editorStatus = new EditorStatus(SchemaAssociationUtil.formatStatus(messages.getString("Successfull")), true, 0);
          setStatus(editorStatus);
        } else {
          editorStatus = new EditorStatus(SchemaAssociationUtil.formatStatus(messages.getString("Failed")), true, 2);
          setStatus(editorStatus);
          Application.getInstance().showErrorMessage(messages.getString("Invalid_Url_Unknown_Protocol"), messages.getString("Error"));
        }
      } else {
        setStatus(new EditorStatus());
      }
    } catch (Exception e) {
      editorStatus = new EditorStatus(SchemaAssociationUtil.formatStatus(messages.getString("Failed")), true, 2);
      setStatus(editorStatus);
      Application.getInstance().showErrorMessage(e.getMessage() + (e.getCause() == null ? "" : " - " + e.getCause().getMessage()));
    } catch (Throwable e) {
      editorStatus = new EditorStatus(messages.getString("Associate_schema") + " - " + messages.getString("Failed"), true, 2);
      setStatus(editorStatus);
      Application.getInstance().showErrorMessage(new StringBuilder(e.getClass().getName()).append(" - ").append(e.getMessage()).toString(), messages.getString("Error"));
    } finally {
      // Every outcome after the semaphore is acquired ends the compound edit and releases the
      // semaphore.
      endCompoundEdit();
      getOperationInProgressSemaphore().release();
    }
  }

  /**
   * Insert the schema association.
   *  
   * @param schemaUrl                       The schema Url.
   * @param doc                             The syntax doc.
   * @param startAndEndOfSchemaAssociation  Information about schema association.
   */
  private static void insertSchemaAssociation(String schemaUrl, SyntaxDocumentBase doc, int[] startAndEndOfSchemaAssociation) {
    // A negative end means the full line "$schema: <url>" plus a newline is inserted at the start
    // offset and nothing is removed. Otherwise the end value is passed as the length to remove,
    // and only the URL is inserted. For example, {10, -1} with "a.json" inserts "$schema:
    // a.json\n" at 10, while {10, 5} removes 5 characters at 10 and inserts "a.json".
    int startOffset = startAndEndOfSchemaAssociation[0];
    if(startOffset != -1) {
      int endOffset = startAndEndOfSchemaAssociation[1];
      StringBuilder schemaAssociation = new StringBuilder();
      schemaAssociation.append(endOffset < 0 ? "$schema: " : "");
      schemaAssociation.append(schemaUrl);
      schemaAssociation.append(endOffset < 0 ? "\n" : "");
      try {
        doc.remove(startOffset, endOffset >= 0 ? endOffset : 0);
        doc.insertString(startOffset, schemaAssociation.toString(), null);
      } catch (BadLocationException e) {}
    }
  }
  
  @Override
  protected void createActions() {
    super.createActions();
    // Both actions are set up the same way: added to allActions, registered under their command ID
    // and set as global handlers. Each is limited to the text page by its page detector.
    IActionBars bars = getActionBars();
    EditorAction goToJSONPointerAction = new EditorAction("Copy_JSON_pointer_to_clipboard", "YAML_Document") {
      @Override
      public void performAction() {
        copyJSONPointerToClipboard();
      }
    };
    goToJSONPointerAction.setActionDefinitionId("com.valtevik.editor.copyJSONPointer");
    goToJSONPointerAction.setPageDetector(getTextOnlyPageDetector());
    allActions.add(goToJSONPointerAction);
    this.setAction("com.valtevik.editor.copyJSONPointer", goToJSONPointerAction);
    bars.setGlobalActionHandler("com.valtevik.editor.copyJSONPointer", goToJSONPointerAction);
    
    EditorAction goToXPathAction = new EditorAction("Copy_xpath_to_clipboard", "YAML_Document") {
      @Override
      public void performAction() {
        copyXPathToClipboard();
      }
    };
    goToXPathAction.setActionDefinitionId("com.valtevik.editor.copyXPath");
    goToXPathAction.setPageDetector(getTextOnlyPageDetector());
    allActions.add(goToXPathAction);
    this.setAction("com.valtevik.editor.copyXPath", goToXPathAction);
    bars.setGlobalActionHandler("com.valtevik.editor.copyXPath", goToXPathAction);
  }
  
  @Override
  protected void editorContextMenuIsAboutToShow(IMenuManager menu) {
    super.editorContextMenuIsAboutToShow(menu);
    // Paste is removed and, if it was present, re-added after the two copy actions, so it follows
    // them in the copy group.
    IContributionItem paste = menu.remove(ITextEditorActionConstants.PASTE);
    addAction(menu, ITextEditorActionConstants.GROUP_COPY, "com.valtevik.editor.copyJSONPointer");
    addAction(menu, ITextEditorActionConstants.GROUP_COPY, "com.valtevik.editor.copyXPath");
    if(paste != null) {
      addAction(menu, ITextEditorActionConstants.GROUP_COPY, ITextEditorActionConstants.PASTE);
    }        
  }

  @Override
  protected boolean useToggleLineCommentsAction() {
    return true;
  }

  @Override
  public String getLineCommentString() {
    return "#";
  }

  @Override
  public void updateErrors(List<DocumentPositionedInfo> errors, int errorLevel, int errorRecurrentLevel, int projectScan) {
    // The editor is refreshed after the base class has applied the new errors.
    super.updateErrors(errors, errorLevel, errorRecurrentLevel, projectScan);
    refresh();
  }
  
  @Override
  public void useDetectedSchema() {
    // Nothing
    
  }

  @Override
  public CompletionHandler getDefaultSchemaManager() {
    // We can't provide a default schema manager for this type of file.
    return null;
  }
  
  @Override
  protected void prettyPrintImpl() {
    try {
      // Uses the same 2000 semaphore timeout as associateSchema. On timeout an error is shown and
      // the text is left unchanged.
      getOperationInProgressSemaphore().aquireWithTimeout(2000);
    } catch (SemaphoreTimeoutException e) {
      Application.getInstance().showErrorMessage(e);
      return;
    }
    
    try {
      EditorStatus editorStatus = new EditorStatus(
          messages.getString("Pretty_print") + " - " + messages.getString("In_progress"));
      setStatus(editorStatus);
      // The line delimiters are converted to the editor's default, so the comparison below is not
      // triggered by delimiter differences alone.
      String result = LineDelimiterUtil.convertLineDelimiters(getPrettyPrintedText(), getDefaultLineDelimiter());
      
      // The document is replaced only when the text actually differs, so an unchanged document
      // gets no edit.
      if (!getDocument().get().equals(result)) {
        try {
          // Redraw is turned off and the edit is wrapped as one compound edit around the full
          // replacement. The finally clause restores both even if set throws.
          getStyledText().setRedraw(false);
          beginCompoundEdit();
  
          getDocument().set(result);
        } finally {
          endCompoundEdit();
          getStyledText().setRedraw(true);
        }
      }
  
      editorStatus = new EditorStatus(
          messages.getString("Pretty_print") + " - " + messages.getString("Successfull"), 
          true, 0);
      setStatus(editorStatus);
      
    } catch (Exception e) {
      EditorStatus editorStatus = new EditorStatus(
          messages.getString("Pretty_print") + " - " + messages.getString("Failed"), 
          true, 2);
      setStatus(editorStatus);
      String errMsg = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
      DocumentPositionedInfo dpi = null;
      // A PrettyPrintException carries a line and column, so the reported error points at that
      // position. Other exceptions are reported against the system ID only.
      if(e instanceof PrettyPrintException) {
        PrettyPrintException ppe = (PrettyPrintException) e;
        dpi = new DocumentPositionedInfo(
            DocumentPositionedInfo.SEVERITY_ERROR, 
            errMsg, 
            getSystemId(), 
            ppe.getLineNumber(), 
            ppe.getColumnNumber());
      } else {
        dpi = new DocumentPositionedInfo(
            DocumentPositionedInfo.SEVERITY_ERROR, 
            errMsg, 
            getSystemId());
      }
      // The error goes to the application's error list, which relies on the Application instance
      // also being a MessageReporter.
      dpi.setECAdditionalInfo(new EditorErrorInfo(getEditorInput(), getEditorID()));
      // Update the Error list
      ((MessageReporter)Application.getInstance()).reportErrors(
          messages.getString("Errors"), 
          Arrays.asList(dpi), 
          getEditedIFile(), 
          false, true, 
          DocumentPositionedInfo.SEVERITY_ERROR);
      if(LOGGER.isDebugEnabled()) {
        LOGGER.debug(e, e);
      }
    } finally {
      getOperationInProgressSemaphore().release();
    }
  }

  protected String getPrettyPrintedText() throws PrettyPrintException {
    // The pretty printer reads the current text through createReader, with null as its second
    // argument.
    return PrettyPrinter.prettyPrint(createReader(), null);
  }
}
