package ro.dalvetec.exml.editor.validate;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.util.Equaler;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.contentcompletion.ant.AntContentCompletion;
import ro.dalvetec.db.DBConnectionInfo;
import ro.dalvetec.db.DBConnectionManager;
import ro.dalvetec.db.DBDriverRegistry;
import ro.dalvetec.db.core.DBSourceDriverInfo;
import ro.dalvetec.db.nxd.NXDURLConnection;
import ro.dalvetec.db.nxd.NxdConnection;
import ro.dalvetec.db.nxd.NxdConnectionManager;
import ro.dalvetec.document.Descriptor;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.document.ValidationDescription;
import ro.dalvetec.exml.editor.UrlDescriptor;
import ro.dalvetec.exml.editor.EditorFileTypes;
import ro.dalvetec.exml.editor.scenario.BaseScenario;
import ro.dalvetec.exml.editor.SaxonSchemaDetector;
import ro.dalvetec.exml.editor.xmleditor.AssociatedSchemaDetector;
import ro.dalvetec.exml.editor.xmleditor.XmlEditorPage;
import ro.dalvetec.exml.editor.xmleditor.SchemaScannerFactory;
import ro.dalvetec.exml.editor.xmleditor.transform.TransformationParameter;
import ro.dalvetec.exml.editor.xmleditor.transform.advanced.AdvancedTransformerOptionsBase;
import ro.dalvetec.exml.editor.xmleditor.transform.advanced.XSLTSaxonHEAdvancedOptions;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.project.progress.ProgressCallback;
import ro.dalvetec.exml.project.schema.DtdSchemaDescriptor;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.ErrorScannerFactory;
import ro.dalvetec.exml.validate.ScanResult;
import ro.dalvetec.exml.validate.scanners.ScannerRegistry;
import ro.dalvetec.exml.validate.ValidationListener;
import ro.dalvetec.exml.validate.scanners.DitaMapScanner;
import ro.dalvetec.exml.validate.scanners.NamedXProcScanner;
import ro.dalvetec.exml.validate.scanners.DitaOtScanner;
import ro.dalvetec.exml.validate.scanners.XProcScanner;
import ro.dalvetec.exml.validate.scanners.SqlScanner;
import ro.dalvetec.exml.validate.scanners.DitaScanner;
import ro.dalvetec.exml.validate.scanners.XercesScanner;
import ro.dalvetec.exml.validate.scanners.TableLayoutScanner;
import ro.dalvetec.exml.validate.scanners.XslScanner;
import ro.dalvetec.exml.validate.scanners.XQueryScanner;
import ro.dalvetec.exml.validate.scanners.ant.AntScanner;
import ro.dalvetec.exml.validate.scanners.html.HtmlSchematronScanner;
import ro.dalvetec.exml.validate.scanners.html.W3cXhtmlScanner;
import ro.dalvetec.exml.validate.scanners.json.JsonSchemaScanner;
import ro.dalvetec.exml.validate.scanners.json.JsonSchemaSource;
import ro.dalvetec.exml.validate.scanners.json.JsonSchematronScanner;
import ro.dalvetec.exml.validate.scanners.markdown.MarkdownScanner;
import ro.dalvetec.exml.validate.scanners.markdown.MarkdownType;
import ro.dalvetec.exml.validate.scanners.refcheck.S1000DScanner;
import ro.dalvetec.exml.workspace.api.editor.validation.ValidationProblems;
import ro.dalvetec.io.ProgressInfo;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.options.PersistentObject;
import ro.dalvetec.options.SerializableList;
import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;
import ro.dalvetec.xml.parser.IDValue;
import ro.dalvetec.xml.transformer.ConnectionResolver;
import ro.dalvetec.xml.transformer.TransformerUtil;
import ro.dalvetec.xml.transformer.XsltCompiler;
import ro.dalvetec.xml.transformer.xproc.XProcEngines;

/**
 * Static helpers that run a validation unit, choose its scanner, list engines and build result
 * messages. Engines are matched by their literal names, so the strings compared throughout must
 * stay equal to the names given to the constants.
 */
public class ValidationUtil {
	
  /**
   * Logger.
   */
  private static final Logger LOG =
      LoggerFactory.getLogger(ValidationUtil.class.getName());

  /**
   * Translator for messages.
   */
  private static final Translator messages = I18nManager.getTranslator();
  
  /**
   * Default validation engine.
   */
  public static final ValidationEngine DEFAULT_ENGINE = new ValidationEngine("<Default engine>", true);
  
  /**
   * W3C HTML validation engine.
   */
  public static final ValidationEngine W3C_HTML_ENGINE = new ValidationEngine("W3C HTML Validator", true);
  
  /**
   * Markdown as HTML validation engine.
   */
  public static final ValidationEngine MARKDOWN_SCHEMATRON_ENGINE = new ValidationEngine("Markdown as HTML Schematron Validator", true);
  
  /**
   * W3C XHTML validation engine.
   */
  public static final ValidationEngine W3C_XHTML_ENGINE = new ValidationEngine("W3C XHTML Validator", true);
 
  /**
   * Xerces validation engine.
   */
  public static final ValidationEngine XERCES_ENGINE = new ValidationEngine("Xerces", true);
  
  /**
   * DITA engine.
   */
  public static final ValidationEngine DITA_ENGINE = new ValidationEngine("DITA Validation", true);
  
  /**
   * DITA Map engine.
   */
  public static final ValidationEngine DITA_MAP_ENGINE = new ValidationEngine("DITA Map Validation and Completeness Check", false);
  
  /**
   * DITA OT engine.
   */
  public static final ValidationEngine DITA_OT_ENGINE = new ValidationEngine("DITA-OT Project Validation and Completeness Check", false);
  
  /**
   * Table Layout Validation engine.
   */
  public static final ValidationEngine TABLE_LAYOUT_ENGINE = new ValidationEngine("Table Layout Validation", true);
  
  /**
   * S1000D engine.
   */
  public static final ValidationEngine S1000D_ENGINE = new ValidationEngine("S1000D PM Validation and Completeness Check", false);
  
  /**
   * Get the default engine for a given validation unit type.
   * 
   * @param validationUnitType Validation unit type
   * 
   * @return Default engine.
   */
  public static ValidationEngine getDefaultEngineForType(ValidationUnitType validationUnitType) {
    // HTML and Markdown have their own default engines. getAvailableEngines leaves DEFAULT_ENGINE
    // out for exactly these two types.
    ValidationEngine engine = DEFAULT_ENGINE; 
    if(ValidationUnitType.VALIDATION_TYPE_HTML.equals(validationUnitType)) {
      engine = W3C_HTML_ENGINE;
    } else if (ValidationUnitType.VALIDATION_TYPE_MD.equals(validationUnitType)) {
      engine = MARKDOWN_SCHEMATRON_ENGINE;
    }
    return engine;
  }
  
  /**
   * Check if the given (type, engine) corresponds to a Schematron engine.
   * 
   * @param type A validation type, for example {#link ValidationUnitType#VALIDATION_TYPE_HTML}
   * @param engineName An engine name.
   * @return <code>true</code> if the given (type, engine) corresponds to a schematron engine.
   */
  public static boolean isSchematronEngine(ValidationUnitType type, String engineName) {
    // For Markdown, any engine name recognised by MarkdownType counts as a Schematron engine.
    return (ValidationUnitType.VALIDATION_TYPE_HTML.equals(type) && "HTML Schematron Validator".equals(engineName))
        || (ValidationUnitType.VALIDATION_TYPE_MD.equals(type)
            && MarkdownType.fromValidatorName(engineName) != null);
  }
  
  /**
   * Validate a file on a specified location. This method can be used for validating open file.
   * @param editorPage The page of the opened file.
   * @param fileLocation The file location.
   * @param unit validation unit
   * @param inReader Reader containing opened file content.
   * @param position The position in the file where the validation should be performed. 
   * @param source The source of the call to validate.
   * @param context The context for validation, null for default.
   * @param validationProblems The list to add the result of the validation.
   * @param ids The list to add the IDs from the document.
   * @param documentTypes Document types found in the document.
   * @param promptSave <code>true</code> if the user should be prompted to save the file. 
   *                   <code>false</code> if the file should be saved only based on the
   *                   preference settings. 
   * @param forceSave <code>true</code> if the file should be forcibly saved.
   * @param progressCallback Progress reports callback.
   * @param progressMonitor Progress monitor.
   * @throws InvalidLocationException If the file location used for validation is not correct.
   */
  public static void validate(EditorPage2 editorPage, URL fileLocation,
      ValidationUnit unit, NonCloseableReader inReader, int position,
      int source, Object context, List<DocumentPositionedInfo> validationProblems, List<IDValue> ids, Set<String> documentTypes,
      boolean promptSave, boolean forceSave, ProgressCallback progressCallback, 
      ScanProgressMonitor progressMonitor) throws InvalidLocationException {
    // Always searches the open editors for the target file and never uses a scanner factory.
    validateUnit(editorPage, fileLocation, unit, inReader, position, source, 
        context, validationProblems, ids, documentTypes, promptSave, forceSave,
        progressCallback, null, progressMonitor, true);
  } 
  
  /**
   * Validate a file on a specified location. This method can be used for validating open file.
   *  
   * @param pageProvider Provide the editor page, if needed.
   * @param fileLocation The file location.
   * @param unit validation unit
   * @param reader Reader containing opened file content.
   * @param position The position in the file where the validation should be performed. 
   * @param source The source of the call to validate.
   * @param context The context for validation, null for default.
   * @param validationProblems The list to add the result of the validation.
   * @param ids The list to add the IDs from the document.
   * @param documentTypes Document types found in the document.
   * @param promptSave <code>true</code> if the user should be prompted to save the file. 
   *                   <code>false</code> if the file should be saved only based on the
   *                   preference settings. 
   * @param forceSave <code>true</code> if the file should be forcibly saved.
   * @param progressCallback Progress reports callback.
   * @param scannerFactory Factory capable of creating schema scanners for a given schema 
   *                       descriptor. If null the default ErrorScannerFactory.createScanner()
   *                       method will be used to create schema scanners.
   * @param progressMonitor Progress monitor.
   * @param resolveEditor The editor is searched in the opened editors when this flag is <code>true</code>
   * @throws InvalidLocationException If the file location used for validation is not correct.
   */
  public static void validateUnit(
      EditorPage2 pageProvider, 
      URL fileLocation,
      ValidationUnit unit, 
      NonCloseableReader reader, 
      int position,
      int source, 
      Object context, 
      List<DocumentPositionedInfo> validationProblems, 
      List<IDValue> ids, 
      Set<String> documentTypes,
      boolean promptSave, 
      boolean forceSave, 
      ProgressCallback progressCallback, 
      SchemaScannerFactory scannerFactory,
      ScanProgressMonitor progressMonitor,
      boolean resolveEditor) throws InvalidLocationException {

    String url = unit.getUrl();
    // Editor variables are expanded against the edited file, so a unit can point at a different
    // file. The unexpanded url is kept for error messages and for the check before scanner
    // creation.
    String expandedUrl = EditorVariables.expandEditorVariables(url, fileLocation.toString());
    
    // Units that disallow automatic validation are skipped for source values 0 and 2. Any other
    // source validates them anyway.
    if(source == 0 && !unit.allowAutomaticValidation()) {
      return;
    }
    if (source == 2 && !unit.allowAutomaticValidation()) {
      return;
    }

    List scanResults = null;
    URL fullFileURL = null;
    try {
      EditorPage2 editorPage = null;
      try{
        // A relative unit URL resolves against fileLocation. A malformed result is reported as
        // InvalidLocationException carrying the unexpanded URL.
        fullFileURL = new URL(fileLocation, expandedUrl);
      }catch(IOException ex){
        throw new InvalidLocationException(url);
      }
      // The given page is reused only when it already shows the resolved URL. Otherwise, if
      // resolveEditor is true, the application is asked for an editor open on that URL, and the
      // answer may be null. With resolveEditor false, the given page is used as is, even when it
      // shows a different file.
      if (resolveEditor && (pageProvider == null || !Equaler.verifyEquals(pageProvider.getEditorLocation(), fullFileURL))) {
          editorPage = Application.getInstance().getValidationEditor(fullFileURL);
      } else {
        editorPage = pageProvider;
      }
      
      boolean allowsAutomaticValidation = unit.getValidationEngine().allowsAutomaticValidation();
      
      // For source 0, a non-null warning is added as the only problem and validation stops there.
      // For any other source, the warning only turns off in-memory validation, so the saved or
      // on-disk content is validated instead.
      if(allowsAutomaticValidation) {
        String res = getAutoValidationWarning(unit.getValidationEngine().getEngineType(), fullFileURL.toExternalForm());
        if (source == 0) {
          if (res != null) {
            DocumentPositionedInfo dpi = new DocumentPositionedInfo(-1, res, fileLocation.toExternalForm());
            validationProblems.add(dpi);
            return;
          }
        } else {
          allowsAutomaticValidation = res == null;
        }
      }
      
      Descriptor fileDescriptor = null;
      if (editorPage != null) {
        // The engine cannot take in-memory content here. A modified editor is therefore either
        // saved first, or bypassed so that the disk version is read. Saving needs promptSave and a
        // successful save. An unmodified editor already matches the disk.
        if (allowsAutomaticValidation == false) {
          if (editorPage.isModified()) {
            if (!promptSave || !editorPage.saveBeforeExternalValidation(unit.getValidationEngine().getEngineType(), forceSave)) {
              // Not saved, the version from disk is validated.
              fileDescriptor =  new UrlDescriptor(fullFileURL, true) {
                @Override
                protected void reportProgress(URL url, int steps, ProgressInfo pi) {
                  if (progressCallback != null) {
                    progressCallback.onProgress(url, steps, pi);
                  }
                }
              };
            } else {
              fileDescriptor =  editorPage;
            }
          } else {
            fileDescriptor =  editorPage;
          }
        } else {
          // Open file will be validated.
          fileDescriptor =  editorPage;
        }
      } else {
        // File is not opened. It will be validated from disk.
        fileDescriptor =  new UrlDescriptor(fullFileURL, true, scannerFactory != null) {
          @Override
          protected void reportProgress(URL url, int steps, ProgressInfo pi) {
            if (progressCallback != null) {
              progressCallback.onProgress(url, steps, pi);
            }
          }
        };
      }
      
      NonCloseableReader stream = null;
      // The caller's reader is reused only when all three hold: the unit targets the same file,
      // the engine can validate in-memory content, and a reader was given. In every other case a
      // fresh reader comes from the descriptor, which is either the editor page or the file on
      // disk.
      if(Equaler.verifyEquals(fileLocation, fullFileURL) && allowsAutomaticValidation && reader != null) {
        stream = reader;
      } else {   
        stream = fileDescriptor.createReader(); 
      }
      // A null reader becomes a single problem naming the resolved URL. No scanner is created.
      if (stream == null) {
        DocumentPositionedInfo dpi = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, "Cannot read URL: " + fullFileURL, fileLocation.toString());
        dpi.setEngineName("oXygen");
        ValidationDescription desc = new ValidationDescription(fullFileURL.toExternalForm());
        dpi.setOperationDescription(desc);
        validationProblems.add(dpi);
        return;
      }
      // The skip applies only when url and expandedUrl differ. A literal URL to such a file is
      // still validated.
      if (   !Equaler.verifyEquals(url, expandedUrl) 
          && EditorFileTypes.getFileType(fullFileURL) != null
          && Equaler.verifyEquals(ValidationUnitType.getValidationUnitTypeFromURL(fullFileURL.toExternalForm()), 
              ValidationUnitType.VALIDATION_TYPE_DETECTED_FROM_INPUT)) {
        // Expanded location whose validation type is only detected from the input: skip it.
        return;
      }
      ErrorScanner scanner = 
          createScanner(stream, fullFileURL, unit, context, fileDescriptor, fileLocation, editorPage, scannerFactory);
      // A missing scanner is turned into an IOException. The catch below then reports it as a
      // problem on the file instead of letting it propagate. The message depends on which engine
      // was requested.
      if (scanner == null) {
        if (unit.getValidationEngine().getEngineType().equals("<Default engine>")) {
          throw new IOException("Default engine not found for: " + URLUtil.clearUserInfo(expandedUrl));
        } else if ("JSON Schematron Validator".equals(unit.getValidationEngine().getEngineType())) {
          throw new IOException("The validation scenario involves a JSON Schematron Validator without Schematron schema specified.");
        } else if (MarkdownType.fromValidatorName(unit.getValidationEngine().getEngineType()) != null) {
          throw new IOException("The validation scenario involves a Markdown Schematron Validator without Schematron schema specified.");
        } else {
          throw new IOException("Validation engine " + unit.getValidationEngine() + " no longer exists!");
        }
      }
   
      // onStarted before the scan and onFinished in the finally block form a pair. A scanner that
      // is a ValidationListener therefore always sees the end, even when scan throws.
      if (scanner instanceof ValidationListener) {
        ((ValidationListener) scanner).onStarted(progressMonitor);
      }
      try {
        ScanResult result = scanner.scan(fullFileURL.toString(), stream, position, source);
        // Document types from the result go to the editor's provider. They are also copied into
        // documentTypes when both sides are non-null.
        if (editorPage != null && editorPage.getDocumentTypeProvider() != null) {
        	editorPage.getDocumentTypeProvider().setDocumentTypes(result.getDocumentTypes());
        }
        scanResults = result.getProblems();
        // Each problem is passed to the editor page for customising before it reaches
        // validationProblems.
        if (editorPage != null && scanResults != null) {
          Iterator it = scanResults.iterator();
          while (it.hasNext()) {
            DocumentPositionedInfo dpi = (DocumentPositionedInfo) it.next();
            editorPage.customizeDPI(dpi);
          }
        }
  
        if (result.getIds() != null && ids != null) {  
          ids.addAll(result.getIds());
        } 
        if (result.getDocumentTypes() != null && documentTypes != null) {  
        	documentTypes.addAll(result.getDocumentTypes());
        } 
      } finally {
        if (scanner instanceof ValidationListener) {
          ((ValidationListener) scanner).onFinished();
        }
      }
      
    }
    catch (IOException ex)
    {
      // Every IOException from this method ends here as one problem at fileLocation with the
      // exception's message. This covers an unreadable schema, a missing scanner and a failed
      // scan. scanResults is still null when the scan threw, so only this problem is added.
      DocumentPositionedInfo dpi = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, ex.getMessage(), fileLocation.toString());
      dpi.setEngineName("oXygen");
      ValidationDescription desc = new ValidationDescription(fullFileURL.toExternalForm());
      dpi.setOperationDescription(desc);
      validationProblems.add(dpi);
    }
    // Scan problems are appended outside the try. The caller's list therefore receives them only
    // after a scan has finished.
    if (scanResults != null) {
      validationProblems.addAll(scanResults);
    }
  }
  

  /**
   * Creates scanner.
   * @param stream The stream to validate.
   * @param fullFileURL The full file URL.
   * @param unit The validation unit.
   * @param context Context.
   * @param fileDescriptor The file descriptor.
   * @param fileLocation File location.
   * @param editorPage The editor page if any.
   * @param scannerFactory Factory capable of creating schema scanners for a given schema 
   *                       descriptor. If null the default ErrorScannerFactory.createScanner()
   *                       method will be used to create schema scanners.
   *                       
   * @return The scanner.
   * @throws InvalidLocationException
   * @throws IOException
   */
  private static ErrorScanner createScanner(
      NonCloseableReader stream, 
      URL fullFileURL, 
      ValidationUnit unit, 
      Object context,
      Descriptor fileDescriptor, 
      URL fileLocation,
      EditorPage2 editorPage,
      SchemaScannerFactory scannerFactory) throws InvalidLocationException, IOException {
    ScannerRegistry scannerRegistry;
    ErrorScanner scanner = null;
  
    ValidationUnitSchema schema = unit.getValidationSchema();
    String validationInputType = unit.getValidationType().getValidationInputType(String.valueOf(fullFileURL));

    String type = null;
    SchemaDescriptor descr = null;
    // A schema descriptor is built only for XML, JSON, JSONL, JSON Schema, YAML and Markdown
    // inputs that have a schema set. For every other input, type and descr stay null.
    if((ValidationUnitType.VALIDATION_TYPE_XML.getValidationInputType(null).equals(validationInputType)
        || ValidationUnitType.VALIDATION_TYPE_JSON.getValidationInputType(null).equals(validationInputType)
        || ValidationUnitType.VALIDATION_TYPE_JSONL.getValidationInputType(null).equals(validationInputType)
        || ValidationUnitType.VALIDATION_TYPE_JSON_SCHEMA.getValidationInputType(null).equals(validationInputType)
        || ValidationUnitType.VALIDATION_TYPE_YAML.getValidationInputType(null).equals(validationInputType)
        || ValidationUnitType.VALIDATION_TYPE_MD.getValidationInputType(null).equals(validationInputType))
        && schema != null) {
      
      URL url = null;
      // Editor variables in the schema URI are expanded against the validated file, not the edited
      // one.
      type = EditorVariables.expandEditorVariables(schema.getURI(), fullFileURL.toString());

      try{
        // Schema type 1 goes through the entity resolver as a system ID. Types other than 0 and 1
        // go through the URI resolver, with fileLocation as the base. Type 0 keeps the expanded
        // URI. An unresolved lookup keeps the expanded value.
        if(1 == schema.getType()) {
          String resolvedURL  =
            CatalogResolverFactory.getEntityResolver().resolveSystemID(null, type);
          if (resolvedURL != null) {
            // Resolved to a system ID.
            type = resolvedURL;
          }
        } else if (0 != schema.getType()) {
          String resolvedURL = 
            CatalogResolverFactory.getResourceURIResolver().resolveURI(type, fileLocation.toString());
          if (resolvedURL != null) {
            // Resolved to a system ID.
            type = resolvedURL;
          }
        }
        // The resolved value is taken relative to the validated file. A malformed URL leaves url
        // null, which becomes InvalidLocationException naming the schema location.
        url = new URL(fullFileURL, type);
      }catch(MalformedURLException ex){
      }
      if (url == null) {
        throw new InvalidLocationException(type);
      } 
      // A public ID selects a DTD descriptor. Extensions and the Schematron phase are not passed
      // to it.
      if(schema.getDtdSchemaPublicID() != null) {
        descr = new DtdSchemaDescriptor(url, schema.getDtdSchemaPublicID());
      } else {
        // The phase array is passed only when a phase is set. Extensions are attached to this
        // descriptor only.
        descr = new SchemaDescriptor(
            new URL[] { url }, 
            schema.getSchematronPhase() != null ? new String[] { schema.getSchematronPhase() } : null, 
            schema.getType(), 
            5);
        descr.setExtensionJARs(unit.getExtensions());
      }
    }

    if (unit.getValidationEngine().getEngineType().equals("<Default engine>")) {
      // Using the default engine.
      if (LOG.isDebugEnabled()) {
        LOG.debug("The default engine");
      }
      // When the option is on, XSD inputs and XML inputs with a type 2 schema go to the custom
      // "Saxon-EE" scanner. This bypasses the editor page's own scanners.
      if((validationInputType.equals("text/xsd") 
          || (validationInputType.equals("text/xml") && descr != null && descr.getType() == 2))
          && Options.getInstance().getBooleanProperty("use.saxon.ee.as.default.xml.schema.validation.engine")) {
        // Use Saxon EE as engine.
        scanner = ro.dalvetec.customscanners.CustomScanners.getInstance().createScanner("Saxon-EE", fileDescriptor, descr);
      } else if (editorPage != null 
          && Equaler.verifyEquals(fileLocation, fullFileURL)
          && Equaler.verifyEquals(editorPage.getContentType(), validationInputType)) {
        if (descr != null) {
          // Use the editor page scanners.
          scanner = editorPage.getErrorScanner(new SchemaDescriptor[] { descr }, null, unit.getExtensions());
        } else {
          if (validationInputType.equals("text/sch")) {
            // Schematron file, pass the extensions.
            scanner = editorPage.getErrorScanner(null, null, unit.getExtensions());
          } else {
            scanner = editorPage.getErrorScanner();
          }
        }
      } else {
        if (descr != null) {
          // Schema types 10 and 11 get a JSON or YAML schema scanner. Any other input type leaves
          // scanner null here, which validateUnit reports as a missing engine.
          if (descr.getType() == 10 
              || descr.getType() == 11) {
            if (validationInputType.equals("text/json") 
                || validationInputType.equals("text/json-schema")) {
              scanner = ErrorScannerFactory.createJsonSchemaScanner(new SchemaDescriptor[] { descr });
            } else if (validationInputType.equals("text/yaml")) {
              scanner = ErrorScannerFactory.createYamlSchemaScanner(new SchemaDescriptor[] { descr });
            }
            
          } else {
            // Ask the factory or use the default.
            scanner = 
                (scannerFactory != null)
                    ? scannerFactory.createScanner(new SchemaDescriptor[] { descr })
                    : ErrorScannerFactory.createScanner(new SchemaDescriptor[] { descr });
          }
        } else {
          if (validationInputType.equals("text/xml") 
              && Options.getInstance().getBooleanProperty("use.saxon.ee.as.default.xml.schema.validation.engine")) {
            // Discover whether the scanned XML has associations with Schema and Schematron. Validate with Saxon EE if the target is a Schema.
            
            SaxonSchemaDetector schemaDetector = new SaxonSchemaDetector();
            // Detection reads from the shared stream. The rewind below lets the scan start again
            // from the beginning.
            schemaDetector.detect(fullFileURL, stream, editorPage != null ? editorPage.getContentType() : null);
            SchemaDescriptor[] schemaDescriptors = schemaDetector.getSchemaDescriptors();
            // Only a single association of type 2 switches the engine. No association, several
            // associations, or another type falls back to the scanner for the input type.
            if (schemaDescriptors != null
                && schemaDescriptors.length == 1 
                && schemaDescriptors[0].getType() == 2) {
              // If the single schema association is a Schema then use SaxonEE engine.
              scanner = ro.dalvetec.customscanners.CustomScanners.getInstance().createScanner("Saxon-EE", fileDescriptor, schemaDescriptors[0]);
            }
          }
          
          if (scanner == null) {
            // No specific scanner found, fall back to the scanner for the input type.
            scanner = ErrorScannerFactory.createErrorScannerForType(validationInputType, stream, fullFileURL, unit.getExtensions(), scannerFactory);
          }
          // Do not close the stream!
          stream.rewind();
        }
      }
    } else {
      // We don't have the default engine.
      if (LOG.isDebugEnabled()) {
        LOG.debug("Not the default engine");
      }
      
      // Registry scanners take precedence for engines that the registry lists for this input type.
      // A null scanner from the registry falls through to the built-in choices below.
      boolean useTypeErrorScanner = true;
      scannerRegistry = ScannerRegistry.getInstance();
      if (scannerRegistry != null) {
        List engineNames = scannerRegistry.getEngineNames(validationInputType);
        if(engineNames.contains(unit.getValidationEngine().getEngineType())) {
          scanner = scannerRegistry.createScanner(unit.getValidationEngine().getEngineType(), 
              unit.getValidationSchema() != null ? unit.getValidationSchema().getURI() : null);
          if(scanner != null) {
            useTypeErrorScanner = false;
          }
        }
      }

      if(useTypeErrorScanner) {
        // XSL and XQuery scanners are given the stream when they are created. The rewind keeps the
        // later scan reading from the start.
        if (validationInputType.equals("text/xsl")) { // NOI18N
          scanner = 
            XslScanner.createForEngine(unit.getValidationEngine().getEngineType(), 
                unit.getExtensions(), context, stream, fullFileURL.toString());
          // Do not close the stream!
          stream.rewind();
        } else if (validationInputType.equals("text/xquery")) { // NOI18N
          scanner = 
            XQueryScanner.createForEngine(unit.getValidationEngine().getEngineType(), 
                unit.getExtensions(), context, stream, fullFileURL.toString());
          // Do not close the stream!
          stream.rewind();
        } else if (validationInputType.equals("text/sql")) { // NOI18N
          scanner = new SqlScanner(unit.getValidationEngine().getEngineType());
        } else if (validationInputType.equals("text/xproc")) {
          if ("<Default engine>".equals(unit.getValidationEngine().getEngineType())) {
            scanner = new XProcScanner();
          } else {
            scanner = new NamedXProcScanner(unit.getValidationEngine().getEngineType());
          }
        } else if (validationInputType.equals("text/xsd")) {
          // XSD input gets a built-in scanner only for Xerces. Other engines fall through to the
          // custom scanners at the end.
          if ("Xerces".equals(unit.getValidationEngine().getEngineType())) {
            scanner = new XercesScanner();
          }
        } else if (validationInputType.equals("text/xml")) {
          if ("Xerces".equals(unit.getValidationEngine().getEngineType())) {
            if (descr != null) {
              // Ask the factory or use the default.
              scanner = 
                  (scannerFactory != null)
                      ? scannerFactory.createScanner(new SchemaDescriptor[] { descr })
                      : ErrorScannerFactory.createScanner(new SchemaDescriptor[] { descr });
            } else {
              // No specific scanner found, fall back to the scanner for the input type.
              scanner = ErrorScannerFactory.createErrorScannerForType(validationInputType, stream, fullFileURL, unit.getExtensions(), scannerFactory);
              // Do not close the stream!
              stream.rewind();
            }
          } else if ("DITA Validation".equals(unit.getValidationEngine().getEngineType())) {
            scanner = new DitaScanner(context);
          } else if ("DITA Map Validation and Completeness Check".equals(unit.getValidationEngine().getEngineType())) {
            // The settings are cast without a check. Any other settings class throws
            // ClassCastException here.
            PersistentObject settings = unit.getValidationAdvancedSettings();
            scanner = new DitaMapScanner(context, (DitaCompletenessValidationUnitAdvancedSettingsPO) settings);
          } else if ("DITA-OT Project Validation and Completeness Check".equals(unit.getValidationEngine().getEngineType())) {
            PersistentObject settings = unit.getValidationAdvancedSettings();
            scanner = new DitaOtScanner(context, (DitaCompletenessValidationUnitAdvancedSettingsPO) settings);
          } else if ("Table Layout Validation".equals(unit.getValidationEngine().getEngineType())) {
            scanner = new TableLayoutScanner();  
          } else if ("S1000D PM Validation and Completeness Check".equals(unit.getValidationEngine().getEngineType())) {
            // Settings of another class are passed as null instead of failing.
            PersistentObject settings = unit.getValidationAdvancedSettings();
            scanner = new S1000DScanner(
                settings instanceof S1000DCompletenessValidationUnitAdvancedSettingsPO
                  ? (S1000DCompletenessValidationUnitAdvancedSettingsPO) settings 
                  : null);
          } else if ("W3C XHTML Validator".equals(unit.getValidationEngine().getEngineType())) {
            scanner = new W3cXhtmlScanner(false, true);
          }
        }
        else if ("text/ant".equals(validationInputType)) {
          AntContentCompletion antContentCompletion = null;
          // Content completion is supplied only for an XML editor page. Otherwise the scanner gets
          // null.
          if(editorPage instanceof XmlEditorPage) {
            antContentCompletion = new AntContentCompletion((XmlEditorPage)editorPage);
          }
          scanner = new AntScanner(antContentCompletion);
        } else if ("text/json".equals(validationInputType) || "text/json-schema".equals(validationInputType)) {
          if ("JSON Schema Validator".equals(unit.getValidationEngine().getEngineType())) {
            // This scanner uses a fixed source and ignores any schema in the unit.
            scanner = new JsonSchemaScanner(new JsonSchemaSource("http://json-schema.org/"));
          } else if (schema != null && "JSON Schematron Validator".equals(unit.getValidationEngine().getEngineType())) {
            String url = null;
            // The first descriptor location is used because it is already catalog-resolved and
            // expanded. Without a descriptor, the raw schema URI is passed.
            if (descr != null) {
              URL firstURL = descr.locations[0];
              if (firstURL != null) {
                url = firstURL.toExternalForm();
              }
            } else {
              url = schema.getURI();
            }
            scanner = new JsonSchematronScanner(url, schema.getSchematronPhase(), unit.getExtensions());
            // Do not close the stream!
            stream.rewind();
          }
        } else if ("text/html".equals(validationInputType)) {
          // The stream is rewound whichever HTML scanner was chosen.
          if ("HTML Schematron Validator".equals(unit.getValidationEngine().getEngineType()) && schema != null) {
            String url = null;
            
            if (descr != null) {
              URL firstURL = descr.locations[0];
              if (firstURL != null) {
                url = firstURL.toExternalForm();
              }
            } else {
              url = schema.getURI();
            }
            scanner = new HtmlSchematronScanner(url, schema.getSchematronPhase(), unit.getExtensions());
          } else {
            // No specific scanner found, fall back to the scanner for the input type.
            scanner = ErrorScannerFactory.createErrorScannerForType(validationInputType, stream, fullFileURL, unit.getExtensions(), scannerFactory);
          }
          // Do not close the stream!
          stream.rewind();
        } else if ("text/markdown".equals(validationInputType)) {
          MarkdownType markdownType = MarkdownType.fromValidatorName(unit.getValidationEngine().getEngineType());
          if (markdownType != null && schema != null) {
            String url = null;
            if (descr != null) {
              URL firstURL = descr.locations[0];
              if (firstURL != null) {
                url = firstURL.toExternalForm();
              }
            } else {
              url = schema.getURI();
            }
            scanner = new MarkdownScanner(markdownType, url, schema.getSchematronPhase(), unit.getExtensions());
          }
        }
        
        // Every input type without a built-in match asks the custom scanners by engine name. The
        // result can still be null.
        if (scanner == null) {
          // Maybe a custom scanner ?
          
          scanner = 
              ro.dalvetec.customscanners.CustomScanners.getInstance().createScanner(
                  unit.getValidationEngine().getEngineType(),
                  fileDescriptor,
                  descr);
        }
      }
    }  
    return scanner;
  }
  
  
  /**
   * Gets the setup hint.
   * 
   * @param validationUnit Validation unit.
   * 
   * @return The setup hint.
   */
  public static String getSetupHint(ValidationUnit validationUnit) {
    // Returns null when no hint applies, including a null unit. Extensions take precedence over
    // the schema and engine hints.
    StringBuilder builder = new StringBuilder();
    if (validationUnit != null) {
      if(validationUnit.getExtensions() != null && validationUnit.getExtensions().length > 0) {
        builder.append(validationUnit.getExtensions().length)
          .append(" extensions:"); //NOI18N
        // At most three extensions are listed and the rest are counted. For example, 5 extensions
        // give "5 extensions:", three lines, and then "...(2 more)".
        for (int i = 0; i < validationUnit.getExtensions().length 
            && i < 3; i++) {
          builder.append("\n");
          builder.append(validationUnit.getExtensions()[i]); //NOI18N
        }
        if (validationUnit.getExtensions().length > 3) {
          builder.append("\n").append("...(").append(validationUnit.getExtensions().length - 3).append(" more)"); //NOI18N
        }
      } else if((validationUnit.getValidationType().equals(ValidationUnitType.VALIDATION_TYPE_XSL) 
              || validationUnit.getValidationType().equals(ValidationUnitType.VALIDATION_TYPE_XQUERY))
          && supportsExtensions(
                validationUnit.getValidationEngine().getEngineType(),
                validationUnit.getValidationType())) {
        builder.append(messages.getString("Edit_extensions"));
      } else if (validationUnit.getValidationType().equals(ValidationUnitType.VALIDATION_TYPE_XML)
                 || validationUnit.getValidationType().equals(ValidationUnitType.VALIDATION_TYPE_JSON)
                 || validationUnit.getValidationType().equals(ValidationUnitType.VALIDATION_TYPE_JSONL)
                 || validationUnit.getValidationType().equals(ValidationUnitType.VALIDATION_TYPE_JSON_SCHEMA)
                 || validationUnit.getValidationType().equals(ValidationUnitType.VALIDATION_TYPE_YAML)
                 || validationUnit.getValidationType().equals(ValidationUnitType.VALIDATION_TYPE_MD)) {
        
        if("DITA Map Validation and Completeness Check".equals(validationUnit.getValidationEngine().getEngineType())
          || "DITA-OT Project Validation and Completeness Check".equals(validationUnit.getValidationEngine().getEngineType())
          || "S1000D PM Validation and Completeness Check".equals(validationUnit.getValidationEngine().getEngineType())) {
          builder.append(messages.getString("Configure_validation_engine"));
        } else {
          builder.append(messages.getString("Specify_schema"));
        }
      }
    }
    return builder.length() == 0 ? null : builder.toString();
  }

  /**
   * Engine supports extensions
   * @param validationEngineType Name of the engine.
   * @param validationType Validation unit type.
   * @return <code>true</code> if the engine supports extensions for the given type.
   */
  public static boolean supportsExtensions(String validationEngineType, ValidationUnitType validationType) {
    // XQuery accepts only the listed XQuery engines. XSL accepts any named engine from the three
    // lists, but never the default engine. Schematron always accepts. Every other type returns
    // false.
    if (validationType.equals(ValidationUnitType.VALIDATION_TYPE_XQUERY)) {
      return Arrays.asList(XsltCompiler
          .getXQueryEngineNames(false))
          .contains(validationEngineType);
    } else {
      if(validationType.equals(ValidationUnitType.VALIDATION_TYPE_XSL)) {
        if("<Default engine>".equals(validationEngineType)) {
          // The default engine does not support extensions.
          return false;
        } else {
          List xslEngineNames = Arrays.asList(XsltCompiler.getXslEngineNames());
          List xslExtensionEngineNames = Arrays.asList(XsltCompiler.getXslExtensionEngineNames());
          List xsltEngineNames = Arrays.asList(XsltCompiler.getXsltEngineNames());
          return xslEngineNames.contains(validationEngineType)
              || xslExtensionEngineNames.contains(validationEngineType)
              || xsltEngineNames.contains(validationEngineType);
        }
      } else if (validationType.equals(ValidationUnitType.VALIDATION_TYPE_SCHEMATRON)) {
        return true;
      }
    }
    return false;
  }
  
  
  /**
   * @param scenarios Scenarios, may be <code>null</code>.
   * @return <code>true</code> if a validation scenario among them has units to apply.
   */
  public static boolean hasApplicableScenarios(List<BaseScenario> scenarios) {
    if (scenarios != null) {
      for (BaseScenario scenario : scenarios) {
        if (scenario instanceof ValidationScenario
            && ((ValidationScenario) scenario).getValidationUnits() != null
            && !((ValidationScenario) scenario).getValidationUnits().isEmpty()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * If the {@link ValidationUnit} can validate the file it is associated with.
   * 
   * @param vu The validation unit.
   * 
   * @return <code>true</code> if the validation is possible. 
   */
  public static boolean canValidate(ValidationUnit vu) {
    // vu must not be null. The S1000D engine is rejected under Eclipse, matching
    // getAvailableEngines, which never offers it there.
    ValidationEngine engine = vu.getValidationEngine();
    ValidationUnitType type = vu.getValidationType();
    return engine != null 
        && (!PlatformDetector.isEclipse() || !"S1000D PM Validation and Completeness Check".equals(engine.getEngineType()))
        && (supportsExtensions(engine.getEngineType(), type)
                || (SCHEMA_VALIDATED_TYPES.contains(type)
                        && !NON_SCHEMA_ENGINE_NAMES.contains(engine.getEngineType()))
                || isSchematronEngine(type, engine.getEngineType()));
  }
  
  /**
   * Types that are validated against a schema.
   */
  private static final Set<ValidationUnitType> SCHEMA_VALIDATED_TYPES = Collections
      .unmodifiableSet(new HashSet<ValidationUnitType>(Arrays.asList(
          ValidationUnitType.VALIDATION_TYPE_JSON,
          ValidationUnitType.VALIDATION_TYPE_JSONL,
          ValidationUnitType.VALIDATION_TYPE_JSON_SCHEMA,
          ValidationUnitType.VALIDATION_TYPE_YAML,
          ValidationUnitType.VALIDATION_TYPE_XML)));
  
  /**
   * Engines excluded from the schema validated types check.
   */
  private static final Set<String> NON_SCHEMA_ENGINE_NAMES = Collections
      .unmodifiableSet(new HashSet<String>(Arrays.asList(
              "JSON Schema Validator",
              "Table Layout Validation",
              "W3C XHTML Validator",
              "DITA Validation")));

  /**
   * Get the available validation engines for a given validation type.
   * 
   * @param type Desired type
   * @param editorLocation The editor location.
   * 
   * @return Available engines.
   */
  public static Vector<ValidationEngine> getAvailableEngines(ValidationUnitType type, URL editorLocation) {

    Vector<ValidationEngine> engines = new Vector<ValidationEngine>();
    
    // Default engine for all types except HTML and Markdown.
    if (!ValidationUnitType.VALIDATION_TYPE_HTML.equals(type)
        && !ValidationUnitType.VALIDATION_TYPE_MD.equals(type)) {
      engines.add(DEFAULT_ENGINE);
    }
    
    String[] xslEngineIDs = null;
    String[] sqlEngineIDs = null;
    if (ValidationUnitType.VALIDATION_TYPE_XSL.equals(type)) {
      xslEngineIDs = XsltCompiler.getXslEngineNames();
    } else if (ValidationUnitType.VALIDATION_TYPE_XPROC.equals(type)) {
      List<String> xprocEngineIDs = XProcEngines.getInstance().getNames();
      // XProc engine names reuse the same array, so they are added with the same flag as the XSL
      // engines.
      xslEngineIDs = xprocEngineIDs.toArray(new String[0]);
    } else if (ValidationUnitType.VALIDATION_TYPE_XQUERY.equals(type)) {
      xslEngineIDs = XsltCompiler.getXQueryEngineNames(false);
      // XQuery lists both its engines and the database connections of kind 1. SQL lists only the
      // connections of kind 0.
      sqlEngineIDs = DBConnectionManager.getInstance().getConnectionNames(1);
    } else if (ValidationUnitType.VALIDATION_TYPE_SQL.equals(type)) {
      sqlEngineIDs = DBConnectionManager.getInstance().getConnectionNames(0);
    } else if (ValidationUnitType.VALIDATION_TYPE_ANT.equals(type)) {
      xslEngineIDs = new String[] { "ANT Validator" }; 
    } else if (ValidationUnitType.VALIDATION_TYPE_JSON.equals(type)
        || ValidationUnitType.VALIDATION_TYPE_JSONL.equals(type)) {
      // set available engines for JSON and JSONL files
      xslEngineIDs = new String[] {"JSON Schema Validator", "JSON Schematron Validator"};
    } else if (ValidationUnitType.VALIDATION_TYPE_JSON_SCHEMA.equals(type)) {
      // set available engines for JSON Schema files
      xslEngineIDs = new String[] {"JSON Schema Validator", "JSON Schematron Validator"};
    } else if (ValidationUnitType.VALIDATION_TYPE_HTML.equals(type)) {
      // set available engines for HTML files
      xslEngineIDs = new String[] {"W3C HTML Validator", "HTML Schematron Validator"};
    } else if (ValidationUnitType.VALIDATION_TYPE_MD.equals(type)) {
      // set available engines for Markdown files
      xslEngineIDs = MarkdownType.getValidatorNames();
    }
    
    if (xslEngineIDs != null && xslEngineIDs.length > 0) {
      for (int i = 0; i < xslEngineIDs.length; i++) {
        engines.add(new ValidationEngine(xslEngineIDs[i], true));
      }
    }
    
    if (sqlEngineIDs != null && sqlEngineIDs.length > 0) {
      for (int i = 0; i < sqlEngineIDs.length; i++) {
        DBConnectionInfo info = ConnectionResolver.getConnectionInfo(sqlEngineIDs[i]);
        boolean directValidation = false;
        // Only the two driver types compared below make a database engine accept in-memory
        // validation. An unknown driver leaves it false.
        DBSourceDriverInfo drvInfo = DBDriverRegistry.getDriverInfo(info.getDriverName());
        if (drvInfo != null) {
          directValidation = "eXist".equals(drvInfo.getDriverType()) || "MarkLogic".equals(drvInfo.getDriverType());          
        }
        engines.add(new ValidationEngine(sqlEngineIDs[i], directValidation));
      }
    }
    
    List<String> customEngines = 
        ro.dalvetec.customscanners.CustomScanners.getInstance().getEngineNames(
            type.getValidationInputType(String.valueOf(editorLocation)),
            true);
    if(customEngines != null) {
      for(String nextEngine : customEngines) {
        // Among the custom engines, only "Saxon-EE" is created with automatic validation.
        engines.add(new ValidationEngine(nextEngine, "Saxon-EE".equals(nextEngine)));
      }
    }
    
    if (ValidationUnitType.VALIDATION_TYPE_XSD.equals(type)
        || ValidationUnitType.VALIDATION_TYPE_XML.equals(type)) {
      engines.add(XERCES_ENGINE);
    }
    
    if(ValidationUnitType.VALIDATION_TYPE_XML.equals(type)) {
      // Add the DITA engine
      engines.add(DITA_ENGINE);
      engines.add(DITA_MAP_ENGINE);
      engines.add(DITA_OT_ENGINE);
      engines.add(TABLE_LAYOUT_ENGINE);
      // Offered only outside Eclipse and when enabled for the current document types, consistent
      // with canValidate.
      if (!PlatformDetector.isEclipse() && S1000DScanner.isEnabledForDocumentTypes()) {
        engines.add(S1000D_ENGINE);
      }
      engines.add(W3C_XHTML_ENGINE);
    } 
    
    // Concat the ones from the scanner registry
    ScannerRegistry scannerRegistry = ScannerRegistry.getInstance();
    if (scannerRegistry != null) {
      // The registry is queried with a null location. The custom engines above are queried with
      // the editor location instead.
      List<String> scannersList = scannerRegistry.getEngineNames(type.getValidationInputType(null));
      if(scannersList != null) {
        for (String engineName : scannersList) {
          engines.add(
              new ValidationEngine(engineName, scannerRegistry.allowsAutomaticValidation(engineName)));
        }
      }
    }
    
    // The final order comes only from the name comparison, not from the order in which engines
    // were added.
    Collections.sort(engines, new Comparator<ValidationEngine>() {
      
      @Override
      public int compare(ValidationEngine engine1, ValidationEngine engine2) {
        return TransformerUtil.compareEngineNames(
            engine1.getEngineType(), 
            engine2.getEngineType());
      }
    });
    
    return engines;
  } 
  

  /**
   * Get automatic validation warning.
   * 
   * @param xmlDBEngine XML db engine.
   * @param urlString Location
   * 
   * @return The message for automatic validation.
   */
  public static String getAutoValidationWarning(String xmlDBEngine, String urlString) {
    String message = null;
    
    // Only URLs with this prefix can produce a warning. Every other URL, and a malformed one,
    // returns null.
    if (urlString != null && urlString.startsWith("oxygen")) {
      try {
        URL urlLocation = new URL(urlString);
        // A null or default engine name is replaced by the engine found from the URL, if any.
        if (xmlDBEngine == null || "<Default engine>".equals(xmlDBEngine)) {
          // Try to determine the engine name from the URL
          EngineResolver.EngineOptions engineOtpions = EngineResolver.getEngineOptions(urlLocation);
          if (engineOtpions != null) {
             xmlDBEngine = engineOtpions.engineName;
          }
        }
        if (xmlDBEngine != null) {
          NXDURLConnection.URLInfo nxdOptions = NXDURLConnection.parseUrl(urlLocation);
          List<DBConnectionInfo> conn = DBConnectionManager.getInstance().getConnections(1);
          // The first connection whose session name equals the engine ends the search. This
          // happens even when its connection info differs from the URL's, in which case no warning
          // is given.
          for (Iterator<DBConnectionInfo> iterator = conn.iterator(); iterator.hasNext();) {
            DBConnectionInfo dbConnectionInfo = iterator.next();
            if (xmlDBEngine.equals(dbConnectionInfo.getSessionName())) {
              if (nxdOptions.connectionInfo.equals(dbConnectionInfo)) {
                // validate based on the current connection
                boolean isMarkLogicConnection = false;
                DBSourceDriverInfo drvInfo = DBDriverRegistry.getDriverInfo(dbConnectionInfo.getDriverName());
                if(drvInfo != null && "MarkLogic".equals(drvInfo.getDriverType())) {
                  isMarkLogicConnection = true;
                }
                if(isMarkLogicConnection) {
                  try {
                    // The driver type alone sets the flag first. If the reflective call fails, the
                    // flag stays true and the warning is still produced.
                    NxdConnection connection = NxdConnectionManager.getInstance().getConnection(dbConnectionInfo);
                    Method validationSupportedMethod = connection.getClass().getMethod("validationSupported");
                    isMarkLogicConnection = (Boolean) validationSupportedMethod.invoke(connection);
                  } catch (Exception e) {
                    if(LOG.isDebugEnabled()) {
                      LOG.debug(e, e);
                    }
                  }
                }
                // The warning appears only for this driver type when the connection also supports
                // validation.
                if (isMarkLogicConnection) {
                  message = messages.getString("ML_auto_validation_disabled");
                }
              }
              break;
            }
          }
        }
      } catch (MalformedURLException e) {
        if(LOG.isDebugEnabled()) {
          LOG.debug(e, e);
        }
      }
      
    } 
    return message;
  }

  /**
   * Gets the associated scenarios tooltip.
   * @param editorLocationAsURL The URL.
   * @param associatedSchemaDetector The associated schema detector.
   * @return The associated scenarios tooltip.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static String getAssociatedScenariosTooltip(URL editorLocationAsURL, AssociatedSchemaDetector associatedSchemaDetector) {
    String tooltip = null;
    if (editorLocationAsURL != null) {
      
      // For file URLs without a detector, a descriptor of the file itself is used to detect
      // associations.
      if (associatedSchemaDetector == null && "file".equals(editorLocationAsURL.getProtocol())) {
        associatedSchemaDetector = new UrlDescriptor(editorLocationAsURL, true);
      }
      List loaded = ScenarioLoader.loadScenarios(
          editorLocationAsURL,
          associatedSchemaDetector,
          null,
          true, 
          false);
      if (loaded != null && !loaded.isEmpty()) {
        StringBuilder tooltipText = new StringBuilder();
        tooltipText.append(messages.getString("Apply_validaton_scenarios"));
        // At most 10 units are considered across all scenarios, and the rest are only counted. For
        // example, 12 units give 10 considered and "...(2 more)". Returns null when no scenario is
        // associated.
        int maxValue = 10;
        int nrOfValue = 0;
        int moreCount = 0;
        List alreadySet = new ArrayList();
        Iterator it = loaded.iterator();
        while (it.hasNext()) {
          BaseScenario scenario = (BaseScenario) it.next();
          if (scenario instanceof ValidationScenario) {
            String scenarioName = scenario.getName();
            ValidationScenario vs = (ValidationScenario) scenario;
            for (ValidationUnit validationUnit : vs.getValidationUnits()) {
              if (nrOfValue < maxValue) {
                nrOfValue++;
                String vUnit = validationUnit.getUrl();
                String simpleUrlString = URLUtil.extractFileName(vUnit);
                // Units with a file name already seen in the same scenario count toward the cap
                // but are not listed.
                if(!alreadySet.contains(simpleUrlString)) {
                  // Url not set yet.
                  alreadySet.add(simpleUrlString);
                  tooltipText.append("\n ");
                  tooltipText.append(URLUtil.uncorrect(simpleUrlString));
                  tooltipText.append(", scenario \"").append(scenarioName).append("\"");
                }
              } else {
                moreCount++;
              }
            }
            // The name set is cleared for each scenario, so the same file can appear under several
            // scenarios.
            alreadySet.clear();
          }
        }
        if (moreCount > 0) {
          // We have more
          tooltipText.append("\n").append("...(").append(moreCount).append(" more)"); //NOI18N
        }
        
        tooltipText.append("\n");
        tooltip = tooltipText.toString();
        if(LOG.isDebugEnabled()) {
          LOG.debug("Associated scenarios tooltip: " + URLUtil.filterPasswords(String.valueOf(editorLocationAsURL)) + "\n " + tooltip);
        }
      }
    }
    
    return tooltip;
  }
  
  /**
   * Engines names are different.
   * 
   * @param o1 One
   * @param o2 Two 
   * 
   * @return <code>true</code> if engines are different.
   */
  public static boolean isEngineDifferent (String o1,String o2)
  {
    // Both names may be null. Two nulls count as equal.
    return !Equaler.verifyEquals(o2, o1);
  }
  
  /**
   * Get result category.
   * 
   * @param errorCount Error count.
   * @param warnCount Warn count.
   * @param otherCount Other count.
   * @param ignoredCount Ignored count.
   * @return  Result category.
   */
  public static int getResultCategory(int errorCount, int warnCount, int otherCount, boolean ignoredCount) {
    int category = 0;
    // Zero errors with ignored problems wins over warnings and infos. Otherwise errors come before
    // warnings, then infos, and 0 is returned when everything is zero. For example, (0, 3, 0,
    // true) gives 3 and (1, 3, 0, true) gives 2.
    if (errorCount == 0 && ignoredCount) {
      category = 3;
    } else if (errorCount > 0) {
      category = 2;
    } else if (warnCount > 0) {
      category = 1;
    } else if (otherCount > 0) {
      category = 4;
    }
    return category;
  }

  /**
   * Get failed message.
   * 
   * @return Failed message.
   */
  public static String getValidationFailedMessage(int errorCount,
      int warnCount, int otherCount, int excludedCount) {
    // Build and set result.
    StringBuilder message = new StringBuilder()
      .append(messages.getString("Validation_failed")).append(". ")
      .append(messages.getString("Errors")).append(": ").append(errorCount).append(".");
    // The error count is always shown, even when it is 0. The other counts appear only when
    // positive.
    if (warnCount > 0) {
      message.append(" ").
      append(messages.getString("Warnings")).
      append(": ").
      append(warnCount).append(".");
    }
    if (otherCount > 0) {
      message.append(" ").
      append(messages.getString("Infos")).
      append(": ").
      append(otherCount).append(".");
    }
    if(excludedCount > 0) {
      message.append(" ").append(messages.getString("Ignored")).
      append(": ").append(excludedCount).append(".");
    }
    return message.toString();
  }

  /**
   * Get validation canceled message.
   * 
   * @param errorCount Error count.
   * @param warnCount Warn count.
   * @param otherCount Other count.
   * @param excludedCount Ignored count.
   * 
   * @return Validation canceled message.
   */
  public static String getValidationCanceledMessage(int errorCount,
      int warnCount, int otherCount, int excludedCount) {
    StringBuilder message = new StringBuilder();
    message.append(messages.getString("Validation_canceled")).append(". ");
    // Unlike the failed message, the error count appears here only when positive.
    if (errorCount > 0) {
      message.append(messages.getString("Errors")).
        append(": ").
        append(errorCount).
      append(".");
    }
    if (warnCount > 0) {
      message.append(" ").
      append(messages.getString("Warnings")).
      append(": ").
      append(warnCount).
      append(".");
    }
    if (otherCount > 0) {
      message.append(" ").
      append(messages.getString("Infos")).
      append(": ").
      append(otherCount).
      append(".");
    }
    if (excludedCount > 0) {
      message.append(" ").
      append(messages.getString("Ignored")).
      append(": ").
      append(excludedCount).
      append(".");
    }
    return message.toString();
  }
  
  /**
   * Get the message for successful validation
   * 
   * @param warnCount Warnings count.
   * @param otherCount Other messages count.
   * @param excludedCount Excluded message count.
   * 
   * @return The message.
   */
  public static String getValidationSuccessMessage(int warnCount, int otherCount, int excludedCount) {
    StringBuilder message = new StringBuilder();
    message.append(messages.getString("Validation_successful"));
    if (warnCount > 0) {
      message.append(". ").
      append(messages.getString("Warnings")).
      append(": ").
      append(warnCount).
      append(".");
    }
    if (otherCount > 0) {
      // Without a warnings part, the period is added here so that the info part starts a new
      // sentence. For example, no warnings and 2 infos give "...successful. Infos: 2.".
      if (warnCount == 0)  {
        message.append(".");
      }
      message.append(" ").
      append(messages.getString("Infos")).
      append(": ").
      append(otherCount).
      append(".");
    }
    if(excludedCount > 0) {
      message.append(" ").append(messages.getString("Ignored")).append(": ").append(excludedCount).append(".");
    }
    return message.toString();
  }
  
  
  /**
   * Copy advanced settings and add static params in case of XSLT for Saxon HE.
   * @param advancedSettings The advanced settings.
   * @param transformParams The transformation parameters.
   * @return The advanced settings per transformation type.
   */
  public static AdvancedTransformerOptionsBase copyWithStaticParams(AdvancedTransformerOptionsBase advancedSettings, 
      SerializableList<TransformationParameter> transformParams) {
    AdvancedTransformerOptionsBase finalAdvancedSettings = advancedSettings;
    if (advancedSettings instanceof XSLTSaxonHEAdvancedOptions && transformParams != null) {
      // The settings are cloned so the caller's object keeps its own parameters. Other settings
      // types, or null parameters, return the same instance unchanged.
      finalAdvancedSettings = (AdvancedTransformerOptionsBase) advancedSettings.clone();
      // The static parameters replace any set before. Parameters that are equal collapse into one.
      Set<TransformationParameter> newParams = new HashSet<TransformationParameter>();
      for (int i = 0; i < transformParams.size(); i++) {
        TransformationParameter param = transformParams.get(i);
        if (param.isStatic()) {
          newParams.add(param);
        }
      }
      
      ((XSLTSaxonHEAdvancedOptions) finalAdvancedSettings).setXsltStaticParams(newParams);
    }
    return finalAdvancedSettings;
  }

  /**
   * Get problems title.
   * @param promptBeforeValidation Whether to prompt before validation.
   * @param fileUrl The file URL.
   * @param scenarios Scenarios to be executed.
   * @return Problems title.
   */
  public static String getProblemsTitle(boolean promptBeforeValidation, String fileUrl,
      List<BaseScenario> scenarios) {
    String title = messages.getString("Problems");
    boolean add = false;
    // The file name is added to the title only when prompting and when some unit uses one of the
    // three completeness-check engines.
    if (promptBeforeValidation && scenarios != null) {
      Iterator<BaseScenario> it = scenarios.iterator();
      addLoop: while (it.hasNext()) {
        BaseScenario baseScenario = it.next();
        if (baseScenario instanceof ValidationScenario) {
          ValidationScenario vScenario = (ValidationScenario) baseScenario;
          for (ValidationUnit validationUnit : vScenario.getValidationUnits()) {
            if("DITA Map Validation and Completeness Check".equals(validationUnit.getValidationEngine().getEngineType())
              || "DITA-OT Project Validation and Completeness Check".equals(validationUnit.getValidationEngine().getEngineType())
              || "S1000D PM Validation and Completeness Check".equals(validationUnit.getValidationEngine().getEngineType())) {
              add = true;
              break addLoop;
            }
          }
        }
        
      }
    } 
    if (add) {
      title = messages.getString("Problems") + " - " + URLUtil.extractFileName(fileUrl);
    }
    return title;
  }

  /**
   * Checks if any of the messages has DITA additional information.
   * @param messages Messages.
   * @return Value.
   */
  public static boolean anyHasDitaAdditionalInfo(List<DocumentPositionedInfo> messages) {
    boolean any = false;
    if (messages != null) {
      Iterator<DocumentPositionedInfo> it = messages.iterator();
      while (it.hasNext()) {
        DocumentPositionedInfo dpi = it.next();
        if (hasDitaAdditionalInfo(dpi)) {
          any = true;
          break;
        }
      }
    }
    return any;
  }

  /**
   * Validation related message have a DITA additional information.
   * @param dpi Document info.
   * @return <code>true</code> if has a DITA additional information.
   */
  public static boolean hasDitaAdditionalInfo(DocumentPositionedInfo dpi) {
    boolean has = false;
    // True only when the info object and its details are both present.
    if (dpi != null && dpi.getDITAAdditionalInfo() != null && dpi.getDITAAdditionalInfo().getDetails() != null) {
      has = true;
    }
    return has;
  }
  
  /**
   * Check if at least one validation unit allows automatic validation.
   * @param scenarios The scenarios to check.
   * @return the <code>true</code> if at least one validation unit 
   * allows atomatic validation.
   */
  public static boolean allowsAutomaticValidation(List<BaseScenario> scenarios) {
    boolean toReturn = false;
    // A null or empty list counts as allowing automatic validation. A non-empty list in which no
    // unit allows it returns false. Scenarios that are not validation scenarios are ignored.
    if (scenarios != null && !scenarios.isEmpty()) {
      L1: for (Iterator<BaseScenario> it = scenarios.iterator(); it.hasNext();) {
        BaseScenario base = it.next();
        if (base instanceof ValidationScenario) {
          List<ValidationUnit> valUnitList = ((ValidationScenario) base).getValidationUnits();
          for (Iterator<ValidationUnit> itValUnits = valUnitList.iterator(); itValUnits.hasNext();) {
            ValidationUnit unit = itValUnits.next();
            if (unit.allowAutomaticValidation()) {
              toReturn = true;
              break L1;
            }
          }
        }
      }
    } else {
      toReturn = true;
    }
    return toReturn;
  }
  
  /**
   * Shift positions reported by validation messages with specified line, column and offset values.
   * @param vp The validation problems for which positions will be shifted.
   * @param lineNumber The line number of the fragment.
   * @param columnNumber The column number of the fragment.
   * @param offset The initial offset of the fragment.
   */
  public static void shiftProblemPositions(ValidationProblems vp, int lineNumber, int columnNumber, int offset) {
    if (vp != null) {
      List<DocumentPositionedInfo> problems = vp.getProblemsList();
      if (problems != null) {
        for (Iterator<DocumentPositionedInfo> iterator = problems.iterator(); iterator.hasNext();) {
          DocumentPositionedInfo dpi = iterator.next();
          
          // Only problems on line 1 share the fragment's starting column, so only their columns
          // are shifted. Lines are always shifted. End line and offset are shifted only when not
          // -1. For example, line 1 column 5 with lineNumber 10 and columnNumber 7 becomes line 11
          // column 12.
          if (dpi.getLine() == 1) {
            dpi.setColumn(dpi.getColumn() + columnNumber);
            dpi.setEndColumn(dpi.getEndColumn() + columnNumber);
          }
          dpi.setLine(dpi.getLine() + lineNumber);
          if (dpi.getEndLine() != -1) {
            dpi.setEndLine(dpi.getEndLine() + lineNumber);
          }
          if (dpi.getOffset() != -1) {
            dpi.setOffset(dpi.getOffset() + offset);
          }
        }
      }
    }
  }
}
