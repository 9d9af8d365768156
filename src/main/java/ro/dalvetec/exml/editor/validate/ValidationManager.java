package ro.dalvetec.exml.editor.validate;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.basic.util.BasicTextUtil;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.util.concurrent.SemaphoreTimeoutException;
import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.customscanners.CustomErrorScanner;
import ro.dalvetec.customscanners.CustomScanners;
import ro.dalvetec.customscanners.PluggableErrorScannerConfiguration;
import ro.dalvetec.document.DPIDetailedExceptionUtil;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.document.DocumentPositionedInfoUtil;
import ro.dalvetec.document.OperationDescription;
import ro.dalvetec.document.TextUtil;
import ro.dalvetec.document.ValidationDescription;
import ro.dalvetec.exml.ComponentsValidatorProvider;
import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.ValidationRequest;
import ro.dalvetec.exml.editor.EditorStatus;
import ro.dalvetec.exml.editor.ProblemCategory;
import ro.dalvetec.exml.editor.scenario.BaseScenario;
import ro.dalvetec.exml.editor.SchemaResolver;
import ro.dalvetec.exml.editor.ThreadContexts;
import ro.dalvetec.exml.editor.xmleditor.XmlPage;
import ro.dalvetec.exml.editor.xmleditor.EditBatchManager;
import ro.dalvetec.exml.editor.xmleditor.EditorValidationSupport;
import ro.dalvetec.exml.editor.xmleditor.transform.Scenario;
import ro.dalvetec.exml.editor.xmleditor.transform.ScenarioRegistry;
import ro.dalvetec.exml.editor.xmleditor.transform.advanced.AdvancedTransformerOptionsBase;
import ro.dalvetec.exml.editor.save.SaveManager;
import ro.dalvetec.exml.editor.schema.JsonSchemaDescriptors;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.project.schema.ExternalSchemaChooser;
import ro.dalvetec.exml.project.schema.SchemaSelection;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.exml.validate.ErrorScannerFactory;
import ro.dalvetec.exml.validate.ScanResult;
import ro.dalvetec.exml.validate.ValidationListener;
import ro.dalvetec.exml.validate.ValidationProblemDPI;
import ro.dalvetec.exml.validate.scanners.ScannerRegistry;
import ro.dalvetec.exml.validate.scanners.sch.SchematronScanner;
import ro.dalvetec.exml.validate.scanners.html.HtmlScanner;
import ro.dalvetec.exml.validate.scanners.json.JsonSchematronScanner;
import ro.dalvetec.exml.workspace.api.editor.validation.ValidationProblems;
import ro.dalvetec.exml.workspace.api.editor.validation.ValidationProblemsFilter;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.application.RunnableTask;
import ro.dalvetec.ui.application.TracedThread;
import ro.dalvetec.util.editorvars.EditorVariables;
import ro.dalvetec.xml.parser.IDValue;

/**
 * Validation manager.
 */
public class ValidationManager implements ValidationHost, EditorValidationSupport {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(ValidationManager.class.getName());

  /**
   * Translator for messages.
   */
  protected static final Translator messages = I18nManager.getTranslator();

  /**
   * Default timeout for an operation.
   */
  private static final int DEFAULT_TIMEOUT = 100;

  /**
   * Timeout for an operation.
   */
  private int timeout;

  /**
   * <code>true</code> if validationstate is clean.
   */
  private boolean validationClean = true;

  /**
   * The owner EditorPage2.
   */
  private EditorPage2 editorPage;

  /**
   * The save manager.
   */
  private SaveManager saveManager;

  /**
   * The validation problems filters.
   */
  private final List<ValidationProblemsFilter> problemsFilters = new ArrayList<>(0);

  /**
   * The names of engines used in the last validation.
   */
  private List<String> engineNames = new ArrayList<>();

  /**
   * Object for monitoring the scan progress.
   */
  private ScanProgressMonitor progressMonitor;
  /**
   * List of update listeners.
   */
  private List<UpdateListener> updateListeners;
  /**
   * List of result listeners.
   */
  private List resultListeners;

  /**
   * The ID values.
   */
  final List<IDValue> idValues = Collections.synchronizedList(new ArrayList<IDValue>());

  /**
   * Constructor.
   * @param editorPage The editor page.
   * @param saveManager The save manager.
   */
  public ValidationManager(EditorPage2 editorPage, SaveManager saveManager) {
    this(editorPage, saveManager, null);
  }
  
  /**
   * Constructor with a scan progress monitor.
   * 
   * @param editorPage The owner editor page.
   * @param saveManager The save manager.
   * @param progressMonitor The scan progress monitor.
   */
  public ValidationManager(EditorPage2 editorPage, SaveManager saveManager, ScanProgressMonitor progressMonitor) {
    this(editorPage, saveManager, progressMonitor, DEFAULT_TIMEOUT);
  }
  
  /**
   * Constructor with a scan progress monitor and a timeout.
   * 
   * @param editorPage The owner editor page.
   * @param saveManager The save manager.
   * @param progressMonitor The scan progress monitor.
   * @param timeout The timeout.
   */
  public ValidationManager(
      EditorPage2 editorPage,
      SaveManager saveManager,
      ScanProgressMonitor progressMonitor,
      int timeout) {
    this.editorPage = editorPage;
    this.saveManager = saveManager;
    this.progressMonitor = progressMonitor;
    this.timeout = timeout;
  }

  /**
   * Finds the open editor of a resource the validation reads: the validated editor itself, or
   * another open editor of the application.
   *
   * @param url The resource location.
   * @return The editor page, <code>null</code> if no open editor holds the resource.
   */
  public EditorPage2 findValidationEditor(URL url) {
    if (url == null) {
      return null;
    }
    if (editorPage != null && editorPage.getEditorLocation() != null
        && editorPage.getEditorLocation().toExternalForm().equals(url.toExternalForm())) {
      return editorPage;
    }
    Application application = Application.getInstance();
    if (application != null && application.getEditorManager() != null) {
      ro.dalvetec.exml.editor.EditorHandle handle =
          application.getEditorManager().findEditor(url.toExternalForm());
      if (handle != null && handle.isOpen()
          && handle.getEditor(false) instanceof ro.dalvetec.exml.editor.BaseEditor) {
        Object page = ((ro.dalvetec.exml.editor.BaseEditor) handle.getEditor(false)).getCurrentPage();
        if (page instanceof EditorPage2) {
          return (EditorPage2) page;
        }
      }
    }
    return null;
  }

  /**
   * Adds an update listener.
   * @param updateListener the update listener to be added
   */
  public void addUpdateListener(UpdateListener updateListener) {
    if (updateListeners == null) {
      updateListeners = new ArrayList<UpdateListener>();
    }
    updateListeners.add(updateListener);
  }

  /**
   * Notifies the update listeners that a new validation occured.
   * @param urls urls to notify
   */
  private void notifyUpdateListeners(Set<String> urls) {
    if (updateListeners != null) {
      for (UpdateListener listener: updateListeners) {
        listener.urlsUpdated(urls);
      }
    }
  }

  /**
   * Add a result listener.<br>
   * Methods on listener will be invoked just after the validation process is
   * finished.
   * @param listener Result listener.
   */
  public void addResultListener(ResultListener listener) {
    if (resultListeners == null) {
      resultListeners = new ArrayList();
    }
    resultListeners.add(listener);
  }

  /**
   * Removes the given result listener. Does nothing if the listener is null or
   * not already added.
   * @param listener the result listeners
   */
  public void removeResultListener(ResultListener listener) {
    if (resultListeners != null) {
      resultListeners.remove(listener);
    }
  }

  /**
   * Notifies the result listeners that a new parsing occured.
   */
  private void notifyResultListeners() {
    if (resultListeners != null) {
      Iterator iterator = resultListeners.iterator();
      // A single holder over the shared ID list is given to every listener.
      ResultHolder holder = new ResultHolder(idValues);
      while (iterator.hasNext()) {
        ((ResultListener)iterator.next()).resultsAvailable(holder);
      }
    }
  }

  /**
   * Validate content using an APPOINTED validation engine.
   * 
   * @param scanner The error scanner.
   * @param validateLive <code>true</code> to validate the editor content.
   * @param validationType The validation type.
   */
  public void validateInBackground(
      final ErrorScanner scanner, final boolean validateLive, final int validationType) {
    try {
      // The semaphore taken here is released by the worker thread after runValidation. On timeout
      // the error is shown and no thread starts, so there is nothing to release.
      editorPage.getOperationInProgressSemaphore().aquireWithTimeout(timeout);
    } catch (SemaphoreTimeoutException e) {
      Application.getInstance().showErrorMessage(e);
      return;
    }
    // Save the others before running the validation.
    saveBeforeValidation();

    // Other editors are saved on the calling thread before the worker starts, so the saves finish
    // before the validation reads any files.
    Thread t = new TracedThread("External Validator", ThreadContexts.current()) {
      @Override
      protected void execute() {
        runValidation(scanner, validateLive, validationType);
        // runValidation catches every Throwable itself, so this release is reached whenever
        // runValidation returns.
        editorPage.getOperationInProgressSemaphore().release();
      }
    };
    t.setPriority(Thread.MIN_PRIORITY);
    // A daemon thread does not keep the JVM alive on exit. The lowest priority lets other threads
    // be scheduled first.
    t.setDaemon(true);
    t.start();
  }

  /**
   * Execute validation.
   * 
   * @param scanner The scanner.
   * @param validateLive <code>true</code> if validate in memory.
   * @param validationType The validation type.
   */
  public void runValidation(
      ErrorScanner scanner, final boolean validateLive, final int validationType) {
    URL editorLocation = editorPage.getEditorLocation();
    // Without a location there is no system ID. The method returns before the progress monitor is
    // started, so no scanEnded call is owed.
    if (editorLocation == null) {
      return;
    }
    String systemID = editorLocation.toString();
    try {
      String message = messages.getString("Validation") + " - " + messages.getString("In_progress");
      
      // The progress monitor is used only for non-automatic validation (type not 0). The finally
      // block uses the same condition, so scanStarted and scanEnded always come in pairs.
      if (progressMonitor != null
          && validationType != 0) {
        // Clears a stop request left from an earlier run, so isStopRequested below reflects only
        // this run.
        progressMonitor.clearRequestToStopStatus();
        progressMonitor.scanStarted(message);
      } else {
        editorPage.setStatus(new EditorStatus(message));
      }
      
      String errTitle = messages.getString("Errors");
      boolean isCustomValidation = false;
      // check if scanner for 'custom validation'
      if (scanner instanceof CustomErrorScanner) {
        // Custom scanners get their own view title. Both branches first publish a null list to
        // clear the view before scanning.
        isCustomValidation = true;
        // use scanners name for errors view title
        errTitle =
            messages.getString("Custom_validation")
                + " - " + ((CustomErrorScanner)scanner).getScannerName();
        // start null results for the errors for 'custom validation'
        Application.getInstance().updateProblemResults(
            errTitle, (List)null, ProblemCategory.VALIDATION);
      } else {
        // start null results for the errors view -- need to clear old custom
        // validations results if any
        Application.getInstance().updateProblemResults(
            errTitle, (List)null, ProblemCategory.VALIDATION);
      }

      NonCloseableReader inputStream = null;
      // When not validating live, inputStream stays null and the scanner gets only the system ID.
      if (validateLive) {
        inputStream = editorPage.createReader();
      } else if ("oxygen".equals(editorLocation.getProtocol())) {
        // For the oxygen protocol the saved file cannot be obtained.
        List problemsList = new ArrayList();
        // The custom protocol case reports one severity-2 problem and returns before
        // attachScanner, so there is nothing to detach. The finally block still ends the progress
        // scan.
        DocumentPositionedInfo dpi =
            new DocumentPositionedInfo(
                DocumentPositionedInfo.SEVERITY_ERROR,
                messages.getString("Operation_not_supported_for_custom_protocol")
                    + " " + editorLocation.toString());
        dpi.setEngineName("oXygen");
        problemsList.add(dpi);

        Application.getInstance().updateProblemResults(
            errTitle, problemsList,
            ProblemCategory.VALIDATION);
        
        editorPage.setStatus(
            new EditorStatus(
                messages.getString("Validation") + " " + messages.getString("Failed") + ". ", true,
                2));
        return;
      }
      // make sure the progress monitor is attached to the scanner
      attachScanner(scanner);
      NonCloseableReader actualInputStream = inputStream;
      // Make sure the progress monitor is detached from the scanner
      List<DocumentPositionedInfo> errors = null;
      // Attaching before the try and detaching in finally keeps the monitor detached even when the
      // scan throws.
      try {
        // Automatic validation (type 0) is passed through unchanged. Every other type scans with
        // 1; for example, type 3 from the external schema action scans with 1.
        errors =
            scanner.scan(systemID, actualInputStream, 0,
                0 == validationType ? validationType
                    : 1).getProblems();
      } finally {
        detachScanner(scanner);
      }
      int severityMask;
      // Severity mask: type 0 gives 0, type 3 gives 1, any other type gives 2. The mask goes to
      // the filters and to updateErrors.
      switch (validationType) {
        case 0:
          severityMask = 0;
          break;
        case 3:
          severityMask = 1;
          break;
        default:
          severityMask = 2;
          break;
      }

      if (errors != null && !errors.isEmpty()) {
        for (DocumentPositionedInfo dpi : errors) {
          // Problems with a null or blank system ID are attributed to the edited document. This
          // happens before customizeDPI, so the customization sees the final ID.
          if (dpi.getSystemID() == null || dpi.getSystemID().trim().length() == 0) {
            dpi.setSystemID(systemID);
          }
          // Customize the DPI.
          editorPage.customizeDPI(dpi);
        }
      }
      
      // Filters run after system IDs are filled in, so they can match on them.
      ValidationProblems validationProblems = buildValidationProblems(errors, severityMask);
      List<DocumentPositionedInfo> validatedErrors = validationProblems.getProblemsList();
      boolean hasFatalErrorsOrErrors =  
          validatedErrors != null && DocumentPositionedInfoUtil.hasErrorsOrHigher(validatedErrors);
      // The status to be set.
      int status = 0;
      
      // Status rules: 2 if any problem is an error or higher, 1 if there are warnings, 4 if only
      // lower severities are present, and 0 when the list is null or empty.
      if (validatedErrors != null && !validatedErrors.isEmpty()) {
        if (hasFatalErrorsOrErrors) {
          status = 2;
        } else if (DocumentPositionedInfoUtil.hasWarningsOrHigher(validatedErrors)) {
          status = 1;
        } else {
          status = 4;
        }
      }
      
      // Custom validation always publishes to its own view. When nothing was found, or only
      // status-4 problems, a single severity-0 "Validation successful." entry replaces the list,
      // so the view cleared above does not stay empty.
      if (isCustomValidation) {
        /*
         * if no result were found set results view to show 'successful' result for the 'custom
         * validation'
         */
        if (validatedErrors == null || validatedErrors.isEmpty() ||
          status == 4) {
          
          validatedErrors = new ArrayList<>();
          validatedErrors.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_INFO,
              "Validation successful.", systemID));
        }
        Application.getInstance().updateProblemResults(errTitle, validatedErrors,
            ProblemCategory.VALIDATION);
      } else if (validatedErrors != null && !validatedErrors.isEmpty()) {
        // For other scanners the editor errors are updated only when the list is non-empty. The
        // view was already cleared with null above.
        editorPage.updateErrors(validatedErrors, severityMask, status, validationType);
      }
      
      if (isStopRequested()) {
        // On cancel, the number of validated problems is passed as the error count, whatever their
        // severities.
        int errorCount =  validatedErrors == null ? 0 : validatedErrors.size();
        editorPage.setStatus(new EditorStatus(
            ValidationUtil.getValidationCanceledMessage(errorCount, 0, 0, 0), 
            true, 
            ValidationUtil.getResultCategory(errorCount, 0, 0, true))
            );
      } else {
        if (!isCustomValidation) {
          if (!hasFatalErrorsOrErrors) {
            editorPage.setStatus(
                new EditorStatus(
                    messages.getString("Validation") + " " + messages.getString("Successfull"), true, status)
                );
          } else {
            // There are errors.
            editorPage.setStatus(new EditorStatus(
                messages.getString("Validation") + " " + messages.getString("Failed") + ". ", 
                true, 
                2));
          }
        } else {
          editorPage.setStatus(new EditorStatus(
              messages.getString("Validation_results_available"), true, 0));
        }
      }
    } catch (Throwable ex) {
      // Any failure, including Errors, ends with a failed status and one severity-3 entry under
      // the plain Errors title, even for custom scanners.
      logger.error(ex, ex);
      editorPage.setStatus(
          new EditorStatus(
              messages.getString("Validation") + " - " + messages.getString("Failed"), true,
              2));
      
      List<DocumentPositionedInfo> dpis = new ArrayList<>();
      dpis.add(new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_FATAL, ex.getClass() + " " + ex.getMessage()));
      Application .getInstance()
                  .updateProblemResults(messages.getString("Errors"), dpis, ProblemCategory.VALIDATION);
    } finally {
      // Same condition as scanStarted above, so the two calls pair up.
      if (progressMonitor != null 
          && validationType != 0) {
        progressMonitor.scanEnded();
      }
    }
  }
  
  
  /**
   * Build the ValidationProblems by applying filter on the validation problems
   * 
   * @param problems The validation problems.
   * @param severityMask the severity mask
   * 
   * @return correct ValidationProblems.
   */
  private ValidationProblems buildValidationProblems(
      List<DocumentPositionedInfo> problems, 
      int severityMask) {
    // Filters run in registration order, each changing the same ValidationProblems in place.
    ValidationProblems initialProblems = new ValidationProblems(problems, severityMask);
    
    if (!problemsFilters.isEmpty()) {
      for (int i = 0; i < problemsFilters.size(); i++) {
        problemsFilters.get(i).filterValidationProblems(initialProblems);
      }
    }
    
    return initialProblems;
  }

  /**
   * Validate current document using an external schema.
   */
  @Override
  public void validateWithExternalSchema() {
    ExternalSchemaChooser dialog = editorPage.getExternalSchemaChooserDialog();
    if (dialog == null) {
      logger.warn("External validation available only for XML files.");
      return;
    }
    try {
      // Pass the editor location to the dialog
      dialog.setCandidateLocation(editorPage.getEditorLocation());
      SchemaSelection schemaSelection = dialog.showDialog();
      if (schemaSelection != null) {
        ErrorScanner errorScanner = null;
        // With the option on and schema type 2, the Saxon-EE custom scanner is used. If it cannot
        // be created, the error is shown, errorScanner stays null and no validation starts.
        if (Options.getInstance().getBooleanProperty("use.saxon.ee.as.default.xml.schema.validation.engine") 
            && schemaSelection.getSchemaType() == 2) {
          try {
            errorScanner = 
                CustomScanners.getInstance().createScanner("Saxon-EE", editorPage, 
                    new SchemaDescriptor(
                        new URL[] {schemaSelection.getSchemaURL()}, 2, 2));
          } catch (IOException e) {
            logger.error(e, e);
            Application.getInstance().showErrorMessage(e.getMessage(), messages.getString("Error"), e);
          }
        } else if (schemaSelection.getSchemaType() != 10 &&
            schemaSelection.getSchemaType() != 11) {
          // Schema type 7 on JSON or HTML content gets a dedicated scanner. A null schema URL is
          // passed on as a null location.
          if ("text/json".equals(editorPage.getContentType()) && schemaSelection.getSchemaType() == 7) {
            URL schemaURL = schemaSelection.getSchemaURL();
            errorScanner = new JsonSchematronScanner(
                schemaURL != null ? schemaURL.toExternalForm() : null, schemaSelection.getPhase(), null);
          } else if ("text/html".equals(editorPage.getContentType()) && schemaSelection.getSchemaType() == 7) {
            URL schemaURL = schemaSelection.getSchemaURL();
            errorScanner = new HtmlScanner(
                schemaURL != null ? schemaURL.toExternalForm() : null, schemaSelection.getPhase(), null);
          } else {
            errorScanner = ErrorScannerFactory.createScanner(schemaSelection);
          }
        } else if (!"text/json".equals(editorPage.getContentType())
            && !"text/json-schema".equals(editorPage.getContentType())) {
          if ("text/yaml".equals(editorPage.getContentType())) {
            // YAML
            errorScanner = ErrorScannerFactory.createYamlScanner(schemaSelection);
          }
        } else {
          // JSON
          errorScanner = ErrorScannerFactory.createJsonScanner(schemaSelection);
        }
        
        if (errorScanner != null) {
          // Factory-made Schematron scanners also receive the selected phase.
          if (errorScanner instanceof SchematronScanner) {
            ((SchematronScanner)errorScanner).setPhase(schemaSelection.getPhase());
          }
          // Validates the unsaved editor content. Type 3 gives severity mask 1 and scan filter 1
          // in runValidation.
          validateInBackground(errorScanner, true, 3);
        }
      }
    } catch (MalformedURLException e) {
      Application
          .getInstance()
          .showErrorMessage(
              messages.getString("Invalid_selected_schema") + "\n" + e.getMessage(),
              messages.getString("Error"));
      logger.error(e, e);
    }
  }

  /**
   * Save editors before validation.
   */
  private void saveBeforeValidation() {
    // Runs only when the option is set and a save manager exists. New, never-saved documents are
    // not saved here.
    if (Options.getInstance().getBooleanProperty("save.all.before.transformation.or.validation") &&
        saveManager != null) {
      saveManager.saveAllExceptNew();
    }
  }

  @Override
  public Thread startValidationAsync(final int level) throws ValidationStartException {
    return startValidationWithFlags(level, true, 1);
  }
  
  @Override
  public Thread startValidationWithFlags(final int level, final boolean documentReady,
      final int flags) throws ValidationStartException {
    // The second argument becomes the parallel flag of startValidationTask, so true runs the
    // validation on a new thread. Null scenarios means the detected scenarios are used.
    return startValidationTask(level, documentReady, flags, null);
  }
  
  @Override
  public Thread startValidationTask(final int level, boolean parallel, final int flags, 
       List<BaseScenario> scenarios)
      throws ValidationStartException {
    // Unlike validateInBackground, a timeout here is thrown to the caller, so the caller learns
    // that nothing was started and that no release is owed.
    try {
      editorPage.getOperationInProgressSemaphore().aquireWithTimeout(timeout);
    } catch (SemaphoreTimeoutException e) {
      Application.getInstance().showErrorMessage(e);
      String msg = messages.getString("Another_operation_is_in_progress");
      throw new ValidationStartException(msg);
    }
    // Save the others before running the validation.
    saveBeforeValidation();
    // These readers only decide hasSingleReader. validateScenarios creates its own readers for the
    // actual scan.
    final ReaderHolder[] readers = editorPage.createReadersForValidation();
    
    RunnableTask task = new RunnableTask() {
      @Override
      public void run() {
        try {
          if (flags != 0) {
            String message = getProgressMessage(level);
            if (message != null) {
              if (progressMonitor != null) {
                progressMonitor.scanStarted(message);
              } else {
                editorPage.setStatus(new EditorStatus(message));
              }
            }
          }

          ValidationRequest validationRequest = new ValidationRequest() {
            @Override
            public int getLevel() {
              // The request level is the flags value, not the level argument. validateScenarios
              // reads it as vt, where 0 marks automatic validation.
              return flags;
            }

            @Override
            public boolean hasSingleReader() {
              return readers.length == 1;
            }
          };
          // validationClean becomes true only when validateScenarios reports no problems. If an
          // exception is thrown it keeps its previous value.
          validationClean = !(validateScenarios(level, validationRequest, scenarios));
        } catch (StackOverflowError error) {
          if (level == 0) {
            editorPage.setStatus(new EditorStatus(messages.getString("Validation_failed"),
                true, 2));
          } else if (level == 1) {
            editorPage.setStatus(new EditorStatus(messages.getString("Wellformed_test") + " " +
                messages.getString("Failed"), true, 2));
          } else if (level == 2) {
            editorPage.setStatus(new EditorStatus(messages.getString("Errors_check") + " " +
                messages.getString("Failed"), true, 2));
          }

          try {
            // Add an error in Errors view.
            DocumentPositionedInfo dpi =
                new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR,
                    messages.getString("Stack_overflow_error_message"),
                    editorPage.getEditorLocation().toString(), -1, -1,
                    -1, -1,
                    new URL(
                        "https://docs.example/ug-editor/topics/set-parameter-in-startup-script.html"),
                    false);
            DPIDetailedExceptionUtil.computeAndAttachDetailedMessageToDPI(error, dpi);
            dpi.setEngineName("oXygen");
            List errors = new ArrayList<>(1);
            errors.add(0, dpi);
            Application.getInstance().updateProblemResults(
                messages.getString("Errors"), errors, ProblemCategory.VALIDATION);
          } catch (MalformedURLException e) {
            logger.error("Could not display stack overflow error message in Errors view", e);
          }
        } catch (Throwable ex) {
          logger.error(ex, ex);
          if (level == 0) {
            editorPage.setStatus(new EditorStatus(messages.getString("Validation_failed"),
                true, 2));
          } else if (level == 1) {
            editorPage.setStatus(new EditorStatus(messages.getString("Wellformed_test") + " " +
                messages.getString("Failed"), true, 2));
          } else if (level == 2) {
            editorPage.setStatus(new EditorStatus(messages.getString("Errors_check") + " " +
                messages.getString("Failed"), true, 2));
          }
          Application.getInstance().showErrorMessage(
              ex.getClass() + " " + ex.getMessage(), messages.getString("Error"), ex);
        }
        
        // This pairs with scanStarted above, which runs only when flags is non-zero. The semaphore
        // release follows both catch blocks.
        if (flags != 0 && progressMonitor != null) {
          progressMonitor.scanEnded();
        }
        editorPage.getOperationInProgressSemaphore().release();
      }
    };
    
    // In parallel mode the started thread is returned. In serial mode the task runs on the calling
    // thread and null is returned, so callers cannot join on the result.
    if (parallel) {
      // Run in its own thread
      Thread t = new TracedThread(task, "Validator", ThreadContexts.current());
      t.setPriority(Thread.MIN_PRIORITY);
      t.setDaemon(true);
      t.start();
      return t;
    } else {
      // Run serially in the same thread
      try {
        task.run();
      } catch (Exception e) {}
      return null;
    }
  }
  
  @Override
  public boolean validateWithRequest(final int level, final ValidationRequest request) {
    return validateScenarios(level, request, null);
  }
  
  /**
   *
   * Checks the content of the XMLView
   *
   * @param level the check level: 0 to validate the document according to the
   * selected scenarios, 1 to check if the document is well-formed or 2 to check
   * if the document is errors-free.
   * @param request The validation request.
   * @param scenarios The scenarios to use, may be <code>null</code>.
   * @return <code>true</code> if problems were found.
   */
  public boolean validateScenarios(final int level, final ValidationRequest request,
          List<BaseScenario> scenarios) {
    if (logger.isDebugEnabled()) {
      logger.debug("Checking the content of the XMLView with validate:" + level);
    }

    // Each reader holds one part of the document. Problems from each part are shifted by the
    // holder's line, column and offset before merging.
    ReaderHolder[] readers = editorPage.createReadersForValidation();
    
    int vt = request.getLevel();
    
    if (scenarios == null || scenarios.isEmpty()) {
      scenarios = getScenarios();
    }

    // if automatic validation
    if (scenarios != null && vt == 0) {
      // filter the enabled scenarios
      scenarios.removeIf(s -> {
        // filter the validation scenarios
        boolean filter = false;
        // Scenarios that are not validation scenarios are kept. A validation scenario is kept only
        // if at least one unit allows automatic validation. removeIf removes from the given list
        // itself.
        if (s instanceof ValidationScenario) {
          boolean hasEnabledUnit = false;
          for (final ValidationUnit vu : ((ValidationScenario) s).getValidationUnits()) {
            hasEnabledUnit = vu.allowAutomaticValidation();
            // we found an unit so break
            if (hasEnabledUnit) {
              break;
            }
          }
          // filter if no enabled unit
          filter = !hasEnabledUnit;
        }
        return filter;
      });
    }
    
    ValidationProblems problems = null;
    // A null scenario list still validates, using the default path. A list emptied by the filter
    // above skips validation entirely.
    if (scenarios == null || !scenarios.isEmpty()) {
      if (progressMonitor != null) {
        progressMonitor.clearRequestToStopStatus();
      }
      
      for (ReaderHolder readerHolder : readers) {
        if (isStopRequested()) {
          break;
        }
        AdvancedTransformerOptionsBase advancedOptions = null;
        
        ValidationProblems subTypeProblems = 
            validateWithFilters(readerHolder.getReader(), scenarios, level, vt);
        ValidationUtil.shiftProblemPositions(subTypeProblems, readerHolder.getLine(), 
            readerHolder.getColumn(), readerHolder.getOffset());
        if (subTypeProblems != null) {
          // Results merge into the first non-null part's problems.
          if (problems == null) {
            problems = subTypeProblems;
          } else {
            problems.addValidationProblems(subTypeProblems);
          }
        }
      }
      // The status is left unchanged only when the request reports more than one reader but just
      // one exists.
      if (request.hasSingleReader() || readers.length > 1) {
        updateStatus(level, request, problems, toFilterType(vt), scenarios,
             isStopRequested());
      }
    } else if (progressMonitor != null) {
      // When nothing applies to a non-automatic request, the status is cleared, but only when a
      // progress monitor exists.
      if (vt != 0) {
        editorPage.setStatus(new EditorStatus());
      }
    }
    
    // Returns true only when the merged list is non-null and non-empty.
    return problems != null && problems.getProblemsList() != null ? 
        !problems.getProblemsList().isEmpty() : false;
  }

  @Override
  public boolean hasApplicableScenarios() {
    return ValidationUtil.hasApplicableScenarios(getScenarios());
  }

  /**
   * Validates the given reader using the detected scenarios.
   * 
   * @param reader The reader.
   * @param filterType The check level.
   * @param serviceCheck The service check, 0 for automatic validation.
   * @return The validation problems.
   */
  public List<DocumentPositionedInfo> validateReader(NonCloseableReader reader, int filterType, int serviceCheck) {
    return validateWithFilters(reader, getScenarios(), filterType, serviceCheck).getProblemsList();
  }

  /**
   * Validates the given reader and applies the problem filters.
   * 
   * @param reader The reader.
   * @param scenarios The scenarios to use.
   * @param filterType The check level.
   * @param serviceCheck The service check, 0 for automatic validation.
   * @return The filtered validation problems.
   */
  public ValidationProblems validateWithFilters(NonCloseableReader reader, List<BaseScenario> scenarios,
      int filterType, int serviceCheck) {
    // For automatic validation, check whether the units allow it
    if (serviceCheck == 0 && scenarios != null && !scenarios.isEmpty()) {
      // Every scenario is cast to ValidationScenario. When no unit allows automatic validation, an
      // empty result is returned without scanning.
      boolean hasEnabledUnit = false;
      for (BaseScenario scenario : scenarios) {
        for (ValidationUnit vu : ((ValidationScenario) scenario).getValidationUnits()) {
          hasEnabledUnit = hasEnabledUnit || vu.allowAutomaticValidation();
          if (hasEnabledUnit) {
            break;
          }
        }
      }
      if (!hasEnabledUnit) {
        return new ValidationProblems(null, serviceCheck);
      }
    }
    boolean activityChecks = true;
    // For non-automatic runs, a unit counts as needing saved files if it uses a configured custom
    // engine that forbids automatic validation, or if its engine gives an auto-validation warning.
    if (serviceCheck != 0 && scenarios != null && !scenarios.isEmpty()) {
      PluggableErrorScannerConfiguration[] configurations =
          (PluggableErrorScannerConfiguration[]) Options.getInstance()
              .getObjectArrayProperty("custom.validation.parsers.v9.2", PluggableErrorScannerConfiguration.class);
      boolean askToSave = false;
      for (BaseScenario scenario : scenarios) {
        for (ValidationUnit vu : ((ValidationScenario) scenario).getValidationUnits()) {
          ValidationEngine validationEngine = vu.getValidationEngine();
          for (PluggableErrorScannerConfiguration configuration : configurations) {
            if (validationEngine.getEngineType().equals(configuration.getNativeName())
                && !validationEngine.allowsAutomaticValidation()) {
              askToSave = true;
            }
            if (askToSave) {
              break;
            }
          }
          if (!askToSave) {
            URL editorLocation = editorPage.getEditorLocation();
            String unitURL = EditorVariables.expandEditorVariables(vu.getUrl(),
                editorLocation != null ? editorLocation.toExternalForm() : null);
            String engineType = validationEngine.getEngineType();
            // The default-engine placeholder is resolved through the location binding. If the unit
            // URL cannot be resolved, the placeholder stays.
            if ("<Default engine>".equals(engineType)) {
              URL url = null;
              try {
                url = new URL(editorLocation, unitURL);
              } catch (MalformedURLException e) {
                logger.error(e, e);
              }
              if (url != null) {
                EngineResolver.EngineBinding eb = EngineResolver.getBindingForLocation(url);
                if (eb != null) {
                  engineType = eb.engineType;
                }
              }
            }
            // This runs only when the configuration loop did not already set askToSave.
            askToSave = ValidationUtil.getAutoValidationWarning(engineType, unitURL) != null;
          }
          if (askToSave) {
            break;
          }
        }
        if (askToSave) {
          Application application = Application.getInstance();
          boolean hasUnsavedModifications = false;
          if (application != null && application.getEditorManager() != null) {
            hasUnsavedModifications = application.getEditorManager().hasUnsavedModifications();
          }
          if (hasUnsavedModifications && application != null) {
            // This operation ignores unsaved changes. Do you want to save all opened files?
            if (application.showComplexQuestionDialog(messages.getString("Save"),
                messages.getString("This_operation_ignores_unsaved_changes") + ". "
                    + messages.getString("Do_you_want_to_save_all_opened_files"),
                new String[] {messages.getString("Yes"), messages.getString("No")},
                new int[] {0, 1}, null, 0)[0] == 0 && saveManager != null) {
              saveManager.saveAll(false);
            }
            // Set whatever the user answered. collectProblems then skips defaultEngineProblems.
            activityChecks = false;
          }
        }
      }
    }
    // The severity mask comes from toFilterType: 0 for automatic validation, 2 otherwise.
    return buildValidationProblems(
        collectProblems(reader, filterType, serviceCheck, activityChecks, scenarios), toFilterType(serviceCheck));
  }

  /**
   * {@inheritDoc}
  */
  @Override
  public void updateStatus(final int level, final ValidationRequest request, 
       ValidationProblems problems, int filterType, List<BaseScenario> scenarios, boolean stopped) {
    List<DocumentPositionedInfo> errors = null;
    List<DocumentPositionedInfo> warnings = null;
    List<DocumentPositionedInfo> infos = null;
    
    int errorCount = 0;
    int warningCount = 0;
    int infoCount = 0;
    
    List<DocumentPositionedInfo> subErrors = problems == null ? null: problems.getProblemsList();
    // Only ValidationProblemDPI entries marked as ignored are counted.
    int ignoredCount = countIgnoredProblems(subErrors);
    
    if (subErrors != null && !subErrors.isEmpty()) {
      // Errors are severity 2 or higher, warnings exactly 1 and infos exactly 0. Other severities
      // count in none of these.
      errors = DocumentPositionedInfoUtil.getDpisOfMinimumSeverity(subErrors, 2);
      warnings = DocumentPositionedInfoUtil.getDpisOfSeverity(subErrors, 1);
      infos = DocumentPositionedInfoUtil.getDpisOfSeverity(subErrors, 0);

      if (errors != null) {
        errorCount = errors.size();
      }
      if (warnings != null) {
        warningCount = warnings.size();
      }
      if (infos != null) {
        infoCount = infos.size();
      }
    }
    int status = ValidationUtil.getResultCategory(errorCount, warningCount, infoCount, stopped);

    if (scenarios == null || scenarios.isEmpty()) {
      scenarios = getScenarios();
    }
    // Scenario names are cut to about 25 characters for the status prefix.
    String prefix = buildScenarioNames(scenarios, 25);

    if (subErrors == null || errorCount == 0) {
      // Calculate status message.
      String htmlMsg = buildStatusHtml(errorCount, warningCount, infoCount, ignoredCount, scenarios, stopped);
      String msg = stopped 
          ? ValidationUtil.getValidationCanceledMessage(errorCount, warningCount, infoCount, ignoredCount)
          : ValidationUtil.getValidationSuccessMessage(warningCount, infoCount, ignoredCount);
      //Set Validation Successful or Document is wellformed
      boolean serviceIsDown = false;
      // The HTML and plain messages are equal only when there are no scenarios and no engine
      // names, because buildStatusHtml then falls back to the same success or canceled text. In
      // that case a non-zero level shows the well-formed message, or marks the service as down
      // when the page has no well-formed check.
      if (msg.equals(htmlMsg)) {
        if (engineNames.isEmpty() && level != 0) {
          if (editorPage.isWellFormedCheckSupported()) {
            // Document is wellformed
            msg = messages.getString("Document_is_wellformed");
          } else {
            //Keep Validation Successful
            serviceIsDown = true;
          }
        }
  
        // Reset htmlMessageOnWarnings to msg
        htmlMsg = msg;
      } else {
        msg = prefix + msg;
      }
      EditorStatus editorStatus = new EditorStatus(
          msg, 
          request.getLevel() != 0, 
          status, 
          ComponentsValidatorProvider.isEnabled() ? null : this, 
          request.getLevel() != 0,
          htmlMsg);
      editorStatus.setHasIgnoredProblems(ignoredCount > 0);
      if (level == 0) {
        editorPage.setStatus(editorStatus);
      } else if (level == 1) {
        editorPage.setStatus(
            new EditorStatus(
                messages.getString("Document_is_wellformed"), 
                request.getLevel() != 0, 
                status, 
                null, 
                request.getLevel() != 0));
      } else if (level == 2) {
        // At level 2, a down service shows an empty status instead of the success message.
        editorPage.setStatus(serviceIsDown ? new EditorStatus() : editorStatus);
      }
    } 
    
    // Called in every case, including with a null list, so old errors are replaced.
    editorPage.updateErrors(
        subErrors, filterType, status, request.getLevel());

    if (errorCount > 0 && subErrors != null) {
      String msg = stopped 
          ? ValidationUtil.getValidationCanceledMessage(errorCount, warningCount, infoCount, ignoredCount)
          : ValidationUtil.getValidationFailedMessage(errorCount, warningCount, infoCount, ignoredCount);
      EditorStatus editorStatus = new EditorStatus(
          prefix + msg,
          request.getLevel() != 0,
          2,
          ComponentsValidatorProvider.isEnabled() ? null : this,
          request.getLevel() != 0,
          buildStatusHtml(errorCount, warningCount, infoCount, ignoredCount, scenarios, stopped)
          );
      editorStatus.setHasIgnoredProblems(ignoredCount > 0);
      if (level == 0) {
        editorPage.setStatus(editorStatus);
      } else if (level == 1) {
        // Error in Document is wellformed - Message
        editorPage.setStatus(
            new EditorStatus(
                messages.getString("Wellformed_test") + " - " + messages.getString("Failed") + ". " 
                    + messages.getString("Errors") + ": " + subErrors.size(),
                    request.getLevel() != 0, 
                    2, 
                    null,
                    request.getLevel() != 0));
      } else if (level == 2) {
        editorPage.setStatus(editorStatus);
      }
    }
  }

  /**
   * Count the ignored problems.
   * @param problems The problems, may be <code>null</code>.
   * 
   * @return The number of ignored problems.
   */
  private int countIgnoredProblems(List<DocumentPositionedInfo> problems) {
    return (int) ((problems == null ? 0 : problems.stream().filter(dpi -> dpi instanceof ValidationProblemDPI && ((ValidationProblemDPI) dpi).isIgnored()).count()));
  }

  /**
   * @return the file scenarios based on name match.
   */
  public List<BaseScenario> getScenarios() {
    return findScenarios(true);
  }
  
  /**
   * @param firstUse true if this call represents the first user for current document
   * 
   * @return scenarios based on name match.
   */
  private List<BaseScenario> findScenarios(boolean firstUse) {
    boolean isTemp = false;
    URL editedURL = editorPage.getEditorLocation();
    // New or location-less documents load scenarios as temporary (the fourth argument is false).
    if (editedURL == null || editorPage.isNewDocument()) {
      isTemp = true;
    }
    return ScenarioLoader.loadScenarios(editedURL, editorPage, editorPage.getContentType(), 
        !isTemp, firstUse);
  }

  /**
   * @return the list transform scenarios.
   */
  private List<BaseScenario> getTransformScenarios() {
    List<BaseScenario> transformScenarios = null;
    if (editorPage instanceof XmlPage) {
      URL editorLocation = editorPage.getEditorLocation();
      if (editorLocation != null) {
        transformScenarios = 
            ScenarioRegistry.getInstance().getScenarios(editorLocation, false);
      }
    }
    return transformScenarios;
  }
  

  @Override
  public String getEngineType(boolean firstUse) {
    String engineType = null;
    List<BaseScenario> scenarios = findScenarios(firstUse);
    // Transform scenarios are consulted only when no validation scenario exists. The first one
    // with an engine binding wins.
    if (scenarios == null || scenarios.isEmpty()) {
      // No validation scenario, maybe we have a transformation scenario that is applied on this file.
      List<BaseScenario> transformScenarios = getTransformScenarios();
      if (transformScenarios != null && !transformScenarios.isEmpty()) {
        for (BaseScenario baseScenario : transformScenarios) {
          Scenario transformScenario = (Scenario) baseScenario;
          EngineResolver.EngineBinding eb = EngineResolver.getBindingForTransformer(
              transformScenario.getXslTransformer(), transformScenario.getType(), 
              editorPage.getContentType());
          if (eb != null) {
            engineType = eb.engineType;
            break;
          }
        }
      }
    }
    
    // Get engines from validation scenarios
    if (engineType == null && scenarios != null && !scenarios.isEmpty()) {
      // Only the first unit of each scenario is read, and a later scenario overwrites an earlier
      // one's engine type.
      for (BaseScenario baseScenario : scenarios) {
        List<ValidationUnit> valUnits = ((ValidationScenario) baseScenario).getValidationUnits();
        if (valUnits != null) {
          for (ValidationUnit validationUnit : valUnits) {
            ValidationEngine validationEngine = validationUnit.getValidationEngine();
            if (validationEngine != null) {
              engineType = validationEngine.getEngineType();
            }
            break;
          }
        }
      }
    }
    
    // Resolution order: scenarios, then the location binding for null or the placeholder, then the
    // editor default.
    if (engineType == null || "<Default engine>".equals(engineType)) {
      // No suitable result, use defaults.
      EngineResolver.EngineBinding eb = EngineResolver.getBindingForLocation(editorPage.getEditorLocation());
      if (eb != null) {
        engineType = eb.engineType;
      }
    }
    
    if (engineType == null) {
      // Fall back to the default validation engine of the editor.
      engineType = editorPage.getDefaultValidationEngine();
    }
    
    return engineType;
  }



  /**
   * Scans a reader using a default scanner
   *
   * @param reader The reader.
   * @param filterType The check level.
   * @param serviceCheck The service check, 0 for automatic validation.
   * @param checkEngines <code>true</code> to check engines.
   * @return The error list.
   */
  protected final List<DocumentPositionedInfo> scanReader(
      final NonCloseableReader reader, int filterType, int serviceCheck, boolean checkEngines) {
    return collectProblems(reader, filterType, serviceCheck, checkEngines, null);
  }

  /**
   * Collects the validation problems.
   * 
   * @param reader The XMLView reader.
   * @param filterType The check level, 1 for the well-formed check.
   * @param serviceCheck The service check, 0 for automatic validation.
   * @param activityChecks <code>true</code> to check the default engine for
   * automatic validation warnings.
   * @param scenarios Optional (it can be <code>null</code>) list of scenarios to use when validating.
   * 
   * @return The list of validation problems.
   */
  protected List<DocumentPositionedInfo> collectProblems(
      final NonCloseableReader reader, int filterType, int serviceCheck, boolean activityChecks, 
      List<BaseScenario> scenarios) {
    List<DocumentPositionedInfo> problemsList = new ArrayList<DocumentPositionedInfo>();
    List<IDValue> localIdValues = new ArrayList<IDValue>();
    Set<String> urls = new LinkedHashSet<String>();
    DocumentPositionedInfo documentPositionedInfo = null;

    URL editorLocation = editorPage.getEditorLocation();

    if (editorLocation != null) {
      List<BaseScenario> validationScenarios = null;

      // Filter type 1 skips scenarios here and in applyTransformScenarios, so only the default
      // scanner runs.
      if (filterType != 1) {
        // Use the provided scenario
        if (scenarios != null) {
          validationScenarios = scenarios;
        } else {
          // use the automatically computed scenarios
          validationScenarios = getScenarios();
        }
      }
      if (validationScenarios != null && !validationScenarios.isEmpty() && 
          filterType != 1) {
        applyScenarioUnits(editorLocation, 
            reader, validationScenarios, filterType,
            serviceCheck, activityChecks, problemsList, localIdValues, urls);
      } else {
        // Maybe if no scenario apply the default validation.
        boolean applied = 
            applyTransformScenarios(reader, filterType, 
                serviceCheck, activityChecks, problemsList, localIdValues, urls, 
                editorLocation, editorLocation.toExternalForm());
        if (!applied) {
          // No scenario or the scenarios didn't apply so use a default scanner to scan the file.
          boolean scanWithDefaultScanner = true;
          if (activityChecks) {
            // A non-null list means an automatic-validation warning was produced. It replaces the
            // scan. Non-automatic runs get null and still scan.
            List<DocumentPositionedInfo> list = defaultEngineProblems(serviceCheck);
            if (list != null) {
              problemsList.addAll(list);
              scanWithDefaultScanner = false;
            }
          }
          ErrorScanner errorScanner = editorPage.getErrorScanner();
          if (scanWithDefaultScanner && errorScanner != null) {
            // make sure the progress monitor is attached to the scanner
            attachScanner(errorScanner);
            ScanResult scanResult;
            try {
              scanResult = errorScanner.scan(
                  editorLocation.toString(), reader, filterType, serviceCheck);
            } finally {
              // Make sure the progress monitor is detached from the scanner
              detachScanner(errorScanner);
            }
            // Replaces the output list with the scanner's list, which may be null.
            problemsList = scanResult.getProblems();
            if (problemsList != null) {
              for (Iterator<DocumentPositionedInfo> iterator = problemsList.iterator(); iterator.hasNext();) {
                // Customize the DPI.
                DocumentPositionedInfo dpi = iterator.next();
                editorPage.customizeDPI(dpi);
              }
            }

            if (scanResult.getIdValues() != null) {
              localIdValues.addAll(scanResult.getIdValues());
            }
            if (scanResult.getUrls() != null) {
              urls.addAll(scanResult.getUrls());
            }
          }
        }
      }

      // ID values and listeners are updated only when there are no fatal errors, so a document
      // that fails to parse keeps its previous ID values.
      if (!DocumentPositionedInfoUtil.hasFatalErrors(problemsList)) {
        // Update the ID values.
        idValues.clear();
        if (!localIdValues.isEmpty()) {
          idValues.addAll(localIdValues);
          // Result listeners are notified only when there are ID values. Update listeners are
          // notified even with an empty URL set.
          notifyResultListeners();
        }
        notifyUpdateListeners(urls);
      }
      if (logger.isDebugEnabled()) {
        logger.debug("The error list is:");
        if (problemsList != null) {
          problemsList.forEach(errLst -> logger.debug(URLUtil.filterPasswords(String.valueOf(errLst))));
        } else {
          logger.debug("The error list is NULL");
        }
        logger.debug("====================================");
      }
    } else {
      // No editor location.
      idValues.clear();
    }

    // An empty list is returned as null.
    return problemsList == null || problemsList.isEmpty() ? null : problemsList;
  }
  
  /**
   * Check if the URL matches with a transformation scenario that is checked as `Apply as validation`.
   * 
   * @param mainFileReader The file content reader.
   * @param filterType The filter type.
   * @param serviceCheck The service check value.
   * @param activityChecks <code>true</code> to check activity.
   * @param problemsList The output problems list.
   * @param localIdValues The output ID values.
   * @param urls The output URLs.
   * @param editorLocation The main file URL.
   * @param resConf The URL to check in the configured list of scenarios.
   * 
   * @return <code>true</code> if the scenario exists.
   */
  public boolean applyTransformScenarios(final NonCloseableReader mainFileReader,
      int filterType, int serviceCheck, boolean activityChecks,
      List<DocumentPositionedInfo> problemsList, List<IDValue> localIdValues, Set<String> urls,
      URL editorLocation, String resConf) {
    boolean applied = false;
    List<BaseScenario> transformScenarios = null;
    try {
      // A malformed resConf is logged, nothing is applied and false is returned.
      transformScenarios = 
          ScenarioRegistry.getInstance().getScenarios(new URL(resConf), true);
    } catch (MalformedURLException e1) {
      logger.error("Cannot determine transformation scenarios", e1);
    }
    if (transformScenarios != null && !transformScenarios.isEmpty() && 
        filterType != 1) {
      for (BaseScenario baseScenario : transformScenarios) {
        if (isStopRequested()) {
          break;
        }
        Scenario s = (Scenario) baseScenario;
        EngineResolver.EngineBinding eb = EngineResolver.getBindingForTransformer(
            s.getXslTransformer(), s.getType(), 
            editorPage.getContentType());
        if (eb != null) {
          // Set as soon as a binding exists, even if validation later fails on an invalid
          // location.
          applied = true;
          // The advanced options are stored on the returned binding itself, then copied together
          // with the scenario's static parameters.
          eb.advancedOptions = s.getAdvancedOptions(s.getXslTransformer());
          AdvancedTransformerOptionsBase advancedOptions = 
              ValidationUtil.copyWithStaticParams(
                  (AdvancedTransformerOptionsBase) (eb.advancedOptions), s.getXsltParams());
          ValidationUnitType validationUnitType = ValidationUnitType.getValidationUnitTypeFromURL(resConf);
          // When the URL does not tell the unit type, the editor content type decides.
          if (validationUnitType == ValidationUnitType.VALIDATION_TYPE_DETECTED_FROM_INPUT) {            
            validationUnitType = ValidationUnitType.getValidationUnitType(editorPage.getContentType());
          }
          ValidationUnit valUnit = 
              new ValidationUnit(resConf, new ValidationEngine(eb.engineType, eb.engineVersion), 
                  eb.engineVersion, eb.useExtensions ? s.getExtensions() : null, validationUnitType, null);
          try {
            ValidationUtil.validate(
                editorPage, editorLocation, valUnit, mainFileReader,
                filterType, serviceCheck, advancedOptions, problemsList,
                localIdValues, urls, activityChecks, false, null,
                progressMonitor);
          } catch (InvalidLocationException ex) {
            problemsList.add(
                new DocumentPositionedInfo(
                    DocumentPositionedInfo.SEVERITY_ERROR,
                    "Schema location is not a valid URL: " + ex.getLocation(),
                    editorLocation.toString()));
          }
        }
      }
    }
    return applied;
  }
  
  
  /**
   * Get default active engine errors.
   * 
   * @param serviceCheck The service check, 0 for automatic validation.
   * 
   * @return List of validation problems.
   */
  private List<DocumentPositionedInfo> defaultEngineProblems(int serviceCheck) {
    List<DocumentPositionedInfo> problemsList = new ArrayList<DocumentPositionedInfo>(1);

    String engineType = editorPage.getDefaultValidationEngine();
    EngineResolver.EngineBinding eb = EngineResolver.getBindingForLocation(editorPage.getEditorLocation());
    if (eb != null) {
      engineType = eb.engineType;
    }
    String autoValidationwarning = ValidationUtil.getAutoValidationWarning(engineType, 
        editorPage.getEditorLocation() != null ? editorPage.getEditorLocation().toExternalForm() : "");
    // For automatic validation, one severity -1 warning entry is returned. Otherwise no entry is
    // added and the user is only offered to save, so null is returned and the scan goes on.
    if (autoValidationwarning != null) {
      if (serviceCheck == 0) {
        problemsList.add(new DocumentPositionedInfo(
            -1, autoValidationwarning, editorPage.getEditorLocation().toExternalForm()));
      } else {
        if (Application.getInstance().getEditorManager().hasUnsavedModifications()) {
          String[] options = new String[] {messages.getString("Yes"), messages.getString("No")};
          // This operation ignores unsaved changes. Do you want to save all opened files?
          String message =
              messages.getString("This_operation_ignores_unsaved_changes") + ". " +
                  messages.getString("Do_you_want_to_save_all_opened_files");
          int[] optional = Application.getInstance().showComplexQuestionDialog(
              messages.getString("Save"), message, options, new int[] {0, 1}, null, 0);
          if (optional[0] == 0) { // Yes
            if (saveManager != null) {
              saveManager.saveAll(false);
            }
          }
        }
      }
    }
    
    return problemsList.isEmpty() ? null : problemsList;
  }
  
  /**
   * Apply the Scenario's {@link ValidationUnit}'s.
   * Note that some transform scenarios can also be applied if they are checked as validation.
   * 
   * @param mainFileURL The main file URL (editor location).
   * @param mainFileReader The main file reader. 
   * @param scenarios The list of scenarios to be applied.
   * @param filterType The filter type.
   * @param serviceCheck The service check, 0 for automatic validation.
   * @param activityChecks <code>true</code> to check the engines for automatic validation warnings.
   * @param problemsList Output validation problems list. 
   * @param localIdValues Output ID values.
   * @param urls Output URLs.
   */
  private void applyScenarioUnits(
      URL mainFileURL,
      NonCloseableReader mainFileReader, List<BaseScenario> scenarios,
      int filterType, int serviceCheck, boolean activityChecks,
      List<DocumentPositionedInfo> problemsList, List<IDValue> localIdValues, Set<String> urls) {
    try {
      for (BaseScenario baseScenario : scenarios) {
        if (isStopRequested()) {
          break;
        }
        ScannerRegistry.scenarioStarted(baseScenario);
        List<ValidationUnit> valUnits = ((ValidationScenario) baseScenario).getValidationUnits();
        List<DocumentPositionedInfo> subErrors = new ArrayList<DocumentPositionedInfo>();
        Iterator<ValidationUnit> unitsIterator = valUnits.iterator();
        EditBatchManager.getInstance().startBatch();
        int valUnitsNo = valUnits.size();
        int unitIndex = 0;
        while (unitsIterator.hasNext()) {
          ValidationUnit valUnit = unitsIterator.next();
          // A stop request ends this scenario's units early. The problems found so far are still
          // tagged and added to the output list.
          if (isStopRequested()) {
            break;
          }
          
          boolean applied = false;
          // A default unit is first tried as a transform scenario marked for validation. If one
          // applies, this unit gets no unitStarted or unitEnded call and no progress step.
          if (valUnit.isDefaultValidationUnit()) {
            applied = 
                applyTransformScenarios(mainFileReader, filterType, 
                    serviceCheck, activityChecks, subErrors, localIdValues, urls, 
                    mainFileURL, valUnit.getUrl());
          }
          if (!applied) {
            // The index counts only units validated here, starting at 1, while the total counts
            // every unit. With 3 units where the first is covered by a transform scenario,
            // progress shows "1/3" and then "2/3".
            unitIndex++;
            ScannerRegistry.unitStarted(valUnit, unitIndex, valUnitsNo);
            reportScenarioProgress(baseScenario, serviceCheck, unitIndex, valUnitsNo);
            try {
              if (logger.isDebugEnabled()) {
                logger.debug("Apply " + valUnit);
              }
              ValidationUtil.validate(this.editorPage, mainFileURL, valUnit, mainFileReader, 
                  filterType, serviceCheck, getKeyScopeProvider(valUnit), subErrors, localIdValues, urls, activityChecks, 
                    false, null, progressMonitor);
            } catch (InvalidLocationException ex) {
              // An unusable schema location does not stop the scenario. It becomes a severity-2
              // problem with a validation description, so the loop below can still tag it with the
              // scenario name.
              DocumentPositionedInfo documentPositionedInfo = new DocumentPositionedInfo(
                  DocumentPositionedInfo.SEVERITY_ERROR,
                  "Validation unit was not applied because schema location is not a valid URL: " + ex.getLocation(),
                  mainFileURL.toString());
              documentPositionedInfo.setOperationDescription(new ValidationDescription(mainFileURL.toString()));
              subErrors.add(documentPositionedInfo);
            }
            ScannerRegistry.unitEnded(valUnit);
          }
        }
        // Set scenario name on each message created during the validation procedure
        for (Iterator<DocumentPositionedInfo> iterator2 = subErrors.iterator(); iterator2.hasNext();) {
          DocumentPositionedInfo dpi = iterator2.next();
          OperationDescription od = dpi.getOperationDescription();
          if (od != null) {
            od.setScenarioName(baseScenario.getName());
            if (baseScenario.isFromDoctype()) {
              od.setDocTypeName(baseScenario.getDocumentTypeName());
            }
          }
        }
        problemsList.addAll(subErrors);
        ScannerRegistry.scenarioEnded(baseScenario);
      }
    } finally {
      // end the batch
      EditBatchManager.getInstance().endBatch();
    }
  }


  /**
   * Get the KeyScope provider for the current validation unit.
   * 
   * @param valUnit The current validation unit.
   * @return The keyscope provider.
   */
  protected Object getKeyScopeProvider(ValidationUnit valUnit) {
    return editorPage.getKeyScopeContextProviderManager();
  }
  
  /**
   * @return the validationClean
   */
  @Override
  public boolean isValidationClean() {
    return validationClean;
  }
  
  /**
   * @return <code>true</code> if no validation unit of the scenarios allows automatic
   * validation or, without scenarios, if the error scanner does not support it.
   */
  public boolean hasNoAutoValidation() {
    boolean isSupported = true;
    List<BaseScenario> validationScenarios = getScenarios();
    if (validationScenarios == null || validationScenarios.isEmpty()) {
      ErrorScanner errorScanner = editorPage.getErrorScanner();
      isSupported = errorScanner == null || !errorScanner.isAutomaticValidationSupported();
    } else {
      for (BaseScenario bs : validationScenarios) {
        List<ValidationUnit> vus = ((ValidationScenario) bs).getValidationUnits();
        for (ValidationUnit vu : vus) {
          if (vu.allowAutomaticValidation()) {
            isSupported = false;
            break;
          }
        }
      }
    }
    return isSupported;
  }

  /**
   * Add validation problems filter.
   * 
   * @param filter The filter.
   */
  public void addProblemsFilter(ValidationProblemsFilter filter) {
    problemsFilters.add(filter);
  }
  
  /**
   * Remove given problems filter.
   * 
   * @param filter the filter.
   */
  public void removeProblemsFilter(ValidationProblemsFilter filter) {
    problemsFilters.remove(filter);
  }

  /**
   * Utility method to convert the xerces_validation to filter type.
   * 
   * @param xerces_validation The service check.
   * @return The filter type.
   */
  private int toFilterType(int xerces_validation) {
    // Automatic validation (0) maps to 0, and every other check maps to 2.
    return xerces_validation == 0 ? 0 : 2; 
  }
  
  public List<ValidationProblemsFilter> getProblemsFilters() {
    return problemsFilters;
  }
  
  /**
   * Builds the HTML details of the validation status:
   * <br>
   * - scenarios: each scenario with the engine and schema of its validation units
   * <br>
   * - no scenarios: the schemas or engines used for the validation
   * <br>
   * If no schema or engine is known, the result message is used.
   * 
   * @param errorCount Number of errors.
   * @param warningCount Number of warnings.
   * @param infoCount Number of infos.
   * @param ignoredCount Number of ignored problems.
   * @param scenarios Validation scenarios.
   * @param stopped <code>true</code> if the process was stopped by the user.
   * @return HTML message to be shown
   */
  @SuppressWarnings("boxing")
  private String buildStatusHtml(
      int errorCount, int warningCount, int infoCount, int ignoredCount, List<BaseScenario> scenarios, boolean stopped) {
    StringBuilder builder = new StringBuilder();
    
    if (scenarios != null && !scenarios.isEmpty()) {
      //Scenarios exists display them
      builder.append("<html><body><table>");
      for(int i = 0; i < scenarios.size(); i++) {
        ValidationScenario scenario = (ValidationScenario) scenarios.get(i);
        builder.append("<tr><td colspan=\"2\">").
          append("Validation scenario: \"")
            .append(scenario.getName()).append("\"");
        
        List<ValidationUnit> uList = scenario.getValidationUnits();
        int units = uList.size();
        if(units > 1) {
          //Add the number of validation units
          builder.append(", validation units: ").append(units);
        }
        
        builder.append("</td></tr>");
        
        for(int u = 0; u < units; u++) {
          builder.append("<tr><td style=\"text-align:right\">&nbsp;&nbsp;");
          if(units > 1) {
            //Add the unit number if there are more than one unit.
            builder.append(u + 1).append(".");
          }
          
          builder.append("</td><td>").append("engine: ");
          ValidationUnit vu = uList.get(u);
          String engine = vu.getValidationEngine().getEngineType();
          
          // The default-engine placeholder is shown without its first and last characters, so
          // "<Default engine>" becomes "Default engine" and the angle brackets are not read as an
          // HTML tag in the status details.
          if ("<Default engine>".equals(engine)) {
            engine = engine.substring(1, engine.length() - 1);
          }
          
          builder.append(engine).append("</td></tr>");
          
          ValidationUnitSchema vus = vu.getValidationSchema();
          
          if(vus != null) {
            builder.append("<tr><td></td><td>").append("schema: ");
            builder.append(vus.getURI()).append("</td></tr>");
          }
        }
      }
      builder.append("</table></body></html>");
    } else {
      //Scenarios are missing
      boolean isRNGOrXSD = updateEngineNames();
      
      if (!engineNames.isEmpty()) {
        builder.append("<html><body>"
            + "<div><div>Validation ")
            .append(isRNGOrXSD ? "against" : "by").append(":</div><div>");
        
        for(int i = 0; i < engineNames.size(); i++) {
          builder.append("<p>").append("&nbsp;&nbsp;&nbsp;");
          builder.append(engineNames.get(i));
          builder.append("</p>");
        }
        
        builder.append("</div></body></html>");
      } else {
        // This fallback must build exactly the text updateStatus builds for the same counts, since
        // updateStatus detects the "no details" case by string equality.
        String msg = stopped 
            ? ValidationUtil.getValidationCanceledMessage(errorCount, warningCount, infoCount, ignoredCount)
            : errorCount == 0 
              ? ValidationUtil.getValidationSuccessMessage(warningCount, infoCount, ignoredCount) 
              : ValidationUtil.getValidationFailedMessage(errorCount, warningCount, infoCount, ignoredCount);
        builder.append(msg);
      }
    }
    
    return builder.toString();
  }

  /**
   * Build engine names list
   * 
   * @return <code>true</code> if schemas were found for the document.
   */
  @SuppressWarnings("boxing")
  private boolean updateEngineNames() {
    boolean isRNGOrXSD = false;
    engineNames = new ArrayList<>();
    SchemaDescriptor[] sds = null;
    if ((("text/json".equals(editorPage.getContentType())) ||
        ("text/json-schema".equals(editorPage.getContentType())))) {
      sds = JsonSchemaDescriptors.getSchemaDescriptors(editorPage);
    } else {
      SchemaResolver schemaResolver = new SchemaResolver();
      schemaResolver.setEditorPage(editorPage);
      sds = schemaResolver.getSchemaProvider().getSchemaDescriptors(false);
    }
    if (sds != null && sds.length > 0) {
      //Engine is XSD or RNG or JSON Schema
      isRNGOrXSD = true;
      for (int i = 0; i < sds.length; i++) {
        // Only the first location of each descriptor is shown, one line per descriptor.
        String message = URLUtil.getDescription(sds[i].locations[0]);
        engineNames.add(message);
      }
    } else {
      // A fixed engine name is used per content type. Other content types leave the list empty, so
      // the plain result message is shown instead.
      String CV = " CSS Validator";
      String EC = " Error Scanner";
      String contentType = editorPage.getContentType();
      if ("text/css".equals(contentType)) {
        // W3C CSS Validator
        String w3c = "W3C";
        engineNames.add(w3c + CV);
      } else if ("text/less".equals(contentType)) {
        // LESS CSS
        String tool = "LESS";
        engineNames.add(tool + CV);
      } else if ("text/dtd".equals(contentType)) {
        // DTD Error Scanner
        String tool = "DTD";
        engineNames.add(tool + EC);
      } else if ("text/xsd".equals(contentType)) {
        // XSD Error Scanner
        String tool = "XSD";
        engineNames.add(tool + EC);
      } else if ("text/rng".equals(contentType)) {
        // RNG Error Scanner
        String tool = "RNG";
        engineNames.add(tool + EC);
      } else if ("text/rnc".equals(contentType)) {
        // RNC Error Scanner
        String tool = "RNC";
        engineNames.add(tool + EC);
      } else if ("text/nvdl".equals(contentType)) {
        // NVDL
        String tool = "NVDL";
        engineNames.add(tool + EC);
      } else if ("text/xquery".equals(contentType)) {
        // XQuery
        String tool = "XQuery";
        engineNames.add(tool + EC);
      } else if ("text/xproc".equals(contentType)) {
        // XProc
        String tool = "XProc";
        engineNames.add(tool + EC);
      } else if ("text/wsdl".equals(contentType)) {
        // WSDL
        String tool = "WSDL";
        engineNames.add(tool + EC);
      }
    }
    return isRNGOrXSD;
  }

  /**
   * Join the validation scenario names into string.
   * 
   * @param scenarios List of scenarios.
   * @param length Max used length.
   * @return A string with all scenario names.
   */
  private static String buildScenarioNames(List<BaseScenario> scenarios, Integer length) {
    StringBuilder validationDefName = new StringBuilder();
    if (scenarios != null && !scenarios.isEmpty()) {
      for (int i = 0; i < scenarios.size(); i++) {
        ValidationScenario valScenario = (ValidationScenario) scenarios.get(i);
        String sName = valScenario.getName();
        validationDefName.append(sName).append(", ");
      }
    }

    String name = validationDefName.toString();
    if (!name.isEmpty()) {
      // Size is the joined length without the trailing ", ". For names "A" and "B", the text "A,
      // B, " has 6 characters, size is 4 and the result is "[A, B] ". An empty list yields "", so
      // no prefix is added.
      int size = name.length() - 2;
      String joinedNames = name.substring(0, size).trim();

      if (length != null && size > length) {
        String trimmedVdName = TextUtil.getSomeTextConsideringWordBounds(joinedNames, length);
        // When word-bound cutting keeps nothing, the raw text is cut instead. That cut starts from
        // the string that still has the trailing separator.
        if (trimmedVdName.isEmpty()) {
          // Incomplete words are allowed.
          trimmedVdName = BasicTextUtil.getSomeText(name, length);
        }
        joinedNames = trimmedVdName;
      }
      name = "[" + joinedNames + "] ";
    }

    return name;
  }

  // Methods for status information extension

  @Override
  public boolean isDetailsCollapsible() {
    // Expanded detail
    return false;
  }

  @Override
  public String getMoreDetailsLabel() {
    return messages.getString("More_details");
  }

  @Override
  public Icon getMoreDetailsIcon() {
    return Icons.getIcon("/images/StatusDetails12.png");
  }

  @Override
  public void showMoreDetails() {
    Application.getInstance().showMoreDetailsAboutValidation();
  }
  
  /**
   * Report in progress to the progress monitor.
   * 
   * @param baseScenario The base scenario.
   * 
   * @param level The service check; nothing is reported for 0 (automatic validation).
   * 
   * @param index The index of current applied scenario.
   *  
   * @param total Total scenarios to be applied.
   */
  private void reportScenarioProgress(BaseScenario baseScenario, int level, 
      int index, int total) {
    if (progressMonitor != null && 
        0 != level) {
     // validation in progress
      StringBuilder builder = new StringBuilder(baseScenario.getName());
      // The "index/total" part is shown only when there is more than one unit.
      if (total > 1) {
       // on the same line add the index of current applied scenario
        // versus total scenarios to be applied
        builder.append(" (").append(index).append('/')
            .append(total).append(')');
      }
      
      progressMonitor.scanningStatusChanged(builder.toString());
    }
  }
  
  /**
   * Get the progress message based on the specified validation ope.
   * @param level A validation operation: 0 to validate, 1 for the well-formed
   * test or 2 for the errors check.
   * @return The progress message for the current validation operation. If not possible, return null.
   */
  private String getProgressMessage(int level) {
    // validation in progress
    String message = null;
    if (level == 0) {
      // Validation in progress
      message = messages.getString("Validation_in_progress");
    } else if (level == 1) {
      // Wellformed test - In progress
      message = 
          messages.getString("Wellformed_test") + " - " + messages.getString("In_progress");
    } else if (level == 2) {
      // Errors check - In progress
      message = 
          messages.getString("Errors_check") + " - " + messages.getString("In_progress");
    }

    return message;
  }
  
  /**
   * @return <code>true</code> if stop is requested through 
   * the progress monitor.
   */
  private boolean isStopRequested() {
    // Without a progress monitor, a stop can never be requested.
    return progressMonitor != null &&
        progressMonitor.checkRequestToStop();
  }
  
  /**
   * Attach a progress monitor to the scanner.
   * 
   * @param errorScanner The error scanner.
   */
  private void attachScanner(final ErrorScanner errorScanner) {
    // Only scanners that are ValidationListeners receive the monitor. Every attach must be
    // followed by detachScanner.
    if (progressMonitor != null && errorScanner instanceof ValidationListener) {
      ((ValidationListener)errorScanner).onStarted(progressMonitor);
    }
  }
  
  
  /**
   * Detach a progress monitor from the scanner.
   * 
   * @param errorScanner The error scanner.
   */
  private void detachScanner(ErrorScanner errorScanner) {
    if(progressMonitor != null && errorScanner instanceof ValidationListener) {
      ((ValidationListener)errorScanner).onFinished();
    }
  }
}
