/*
 * Validates resources in batches and checks DITA completeness, sending every problem found to the
 * caller's collector. Batch validation builds a new simple batch validator on each call,
 * optionally backed by in-memory content, and gives it the instance's validation results cache.
 * The completeness check detects whether the URL is a DITA-OT project, picks the matching scanner,
 * and runs it with a listener that honours thread interruption. Both paths resolve the editing
 * context in the same way.
 */
package ro.dalvetec.exml.workspace.impl;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.io.NonCloseableStringReader;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.dita.DitaTypeDetector;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.exml.editor.validate.DitaCompletenessValidationUnitAdvancedSettingsPO;
import ro.dalvetec.exml.editor.validate.ValidationEngine;
import ro.dalvetec.exml.editor.xmleditor.ValidationResultsCache;
import ro.dalvetec.exml.project.batch.BatchValidationException;
import ro.dalvetec.exml.project.batch.BatchValidationListener;
import ro.dalvetec.exml.project.batch.BatchValidator;
import ro.dalvetec.exml.project.batch.ContentReaderProvider;
import ro.dalvetec.exml.validate.ScanResult;
import ro.dalvetec.exml.validate.scanners.CompletenessScanner;
import ro.dalvetec.exml.validate.scanners.DitaOtProjectScanner;
import ro.dalvetec.exml.validate.scanners.DitaResourcesScanner;
import ro.dalvetec.exml.workspace.api.util.validation.ValidationUtilAccess;
import ro.dalvetec.exml.workspace.api.util.validation.ValidatorProblemCollector;
import ro.dalvetec.exml.workspace.impl.editing.context.session.DefaultEditingSessionContext;
import ro.dalvetec.exml.workspace.ai.ThrottledProgressReporter;
import ro.dalvetec.io.UrlInputStream;

/**
 * Implementation of the ValidationUtil access class.
 */
public class ValidationUtilImpl implements ValidationUtilAccess {
  
  private static final Logger LOGGER = LoggerFactory.getLogger(ValidationUtilImpl.class.getName());
  
  /**
   * The cache is built with 50 and shared by every batch validation on this instance, and getCache
   * exposes it.
   */
  private final ValidationResultsCache cache = new ValidationResultsCache(50);

  @Override
  public void validateResources(Iterator<URL> urlsIterator, boolean useCache,
      ValidatorProblemCollector collector) {
    validateResources(urlsIterator, null, useCache, collector);
  }

  @Override
  public void validateResources(
      Iterator<URL> urlsIterator,
      Function<URL, String> contentProvider, 
      boolean useCache,
      ValidatorProblemCollector collector,
      Map<String, Object> context) {
    Object editingContext = resolveEditingContext(context);
    // A reader provider is supplied only when a content provider exists. For URLs the function
    // maps to null, the provider returns a null reader rather than an empty one.
    BatchValidator batchValidator = 
        BatchValidator.createNewSimpleBatchValidator(
            false, 
            contentProvider != null? 
            new ContentReaderProvider() {
              @Override
              public NonCloseableReader getReader(URL url) {
                NonCloseableReader reader = null;
                String url_content = contentProvider.apply(url);
                if(url_content != null) {
                  reader = new NonCloseableStringReader(url_content);
                } 
                return reader;
              }
            } : null, 
            1, 
            editingContext,
            (ValidationEngine[]) null);
    batchValidator.setWaitForMasterFilesUpdate(false);
    try {
      // Problems are forwarded to the collector as they arrive. A single error is wrapped in a
      // one-element array, and requests to clean errors are ignored.
      batchValidator.validateFiles(urlsIterator, useCache, new BatchValidationListener() {

        @Override
        public void errorsOccured(DocumentPositionedInfo[] errors) {
          collector.problemsOccured(errors);
        }

        @Override
        public void errorOccured(DocumentPositionedInfo error) {
          collector.problemsOccured(new DocumentPositionedInfo[]{error});
        }

        @Override
        public void cleanErrors() {
        }
      }, cache);
    } catch (BatchValidationException e) {
      // A BatchValidationException is only logged. The collector never hears of it, so callers see
      // no problems rather than a failure.
      LOGGER.error(e.getMessage(), e);
    }
  }

  /**
   * Resolve the current editing context
   */
  private Object resolveEditingContext(Map<String, Object> context) {
    Object editingContext = null;
    if(context != null) {
      // The author_document_model entry must be an AuthorDocumentModel or absent, because it is
      // cast without a check.
      AuthorDocumentModel authorDocModel = (AuthorDocumentModel) context.get("author_document_model");
      if(authorDocModel != null
          && authorDocModel.getAuthorAccess() != null
          && authorDocModel.getAuthorAccess().getEditorAccess() != null) {
        // We have an editor open for the resource, use its editing context.
        // The editing context from the editor should always override the one provided by the 
        // user in the context.
        editingContext = authorDocModel.getAuthorAccess().getEditorAccess().getEditingContext();
      } else {
        // When no editor access is available, the caller's "editing-session-context" entry is used
        // as given, whatever its type.
        editingContext = context.get("editing-session-context");
      }
    }
    // A default context is created only when no context was found and useDefaultEditingContext
    // allows it, which this class never does. Otherwise null is returned, as it also is for a null
    // map.
    if(editingContext == null && useDefaultEditingContext()) {
      editingContext = new DefaultEditingSessionContext();
    }
      
    return editingContext;
  }

  /**
   * @return The validation results cache.
   */
  public ValidationResultsCache getCache() {
    return cache;
  }

  @Override
  public void validateResources(Iterator<URL> urlsIterator, Function<URL, String> contentProvider,
      boolean useCache, ValidatorProblemCollector collector) {
    validateResources(urlsIterator, contentProvider, useCache, collector, null);
  }

  /**
   * @return If {@code true} a new default editing context will be used by the validator
   *  when no editing context is available.
   */
  protected boolean useDefaultEditingContext() {
    // Overriding this to return true makes resolveEditingContext fall back to a new
    // DefaultEditingSessionContext.
    return false;
  }

  @Override
  public void validateAndCheckForCompleteness(URL id, ValidatorProblemCollector collector, Map<String, Object> context) {
    Object editingContext = resolveEditingContext(context);
    DitaCompletenessValidationUnitAdvancedSettingsPO completenessSettings = getCompletenessSettings(context);
    UrlInputStream urlContent = new UrlInputStream(id, null);
    try {
      // determine DITA file type
      String systemId = id.toExternalForm();
      CompletenessScanner scanner = createScanner(systemId, urlContent, editingContext, completenessSettings);
      // The listener reports progress through a reporter taken from the context map and turns
      // thread interruption into a stop request for the scan.
      ScanListener scanListener = new ScanListener(ThrottledProgressReporter.fromActionContext(context));
      scanner.addScanStatusListener(scanListener);
      ScanResult scanResults;
      try {
        scanResults = scanner.scan(systemId, urlContent, 0, 1);
      } finally {
        // The scanner is disposed even if the scan throws. propagateStop then sets the thread's
        // interrupt flag again if an interruption stopped the scan but the flag has since been
        // cleared.
        scanner.dispose();
        scanListener.propagateStop();
      }
      List<DocumentPositionedInfo> messages = scanResults.getProblems();
      if(messages != null && !messages.isEmpty()) {
        // Problems are passed on only when the list is non-empty, so a document with no problems
        // leads to no collector call at all.
        collector.problemsOccured(messages.toArray(new DocumentPositionedInfo[0]));
      }
    } finally {
      // Always rewind the reader.
      urlContent.rewind();
    }
  }

  /**
   * Create scanner. 
   */
  private CompletenessScanner createScanner(
      String systemId, NonCloseableReader readerSupplier,
      Object editingContext, 
      DitaCompletenessValidationUnitAdvancedSettingsPO completenessSettings) {
    CompletenessScanner scanner = null;
    DitaTypeDetector.DitaType ditaType = DitaTypeDetector.detectType(systemId, () -> readerSupplier); 
    // Detection reads from the same stream the scanner will scan, so the stream is rewound first.
    // Without this, the scan would start after the content the detector already read.
    readerSupplier.rewind();
    // Only a detected DITA-OT project gets the project scanner. Every other detected type gets the
    // resources scanner.
    if (ditaType == DitaTypeDetector.DitaType.DITA_OT_PROJECT) {
      scanner = new DitaOtProjectScanner(editingContext, completenessSettings);
    } else {
      scanner = new DitaResourcesScanner(editingContext, completenessSettings);
    }
    return scanner;
  }

  /**
   * @return The advanced settings or <code>null</code>
   */
  private DitaCompletenessValidationUnitAdvancedSettingsPO getCompletenessSettings(Map<String, Object> context) {
    if(context != null) {
      Object settings = context.get("dita_completeness_advanced_settings");
      if(settings instanceof DitaCompletenessValidationUnitAdvancedSettingsPO) {
        return (DitaCompletenessValidationUnitAdvancedSettingsPO) settings;
      }
    }
    return null;
  }
}
