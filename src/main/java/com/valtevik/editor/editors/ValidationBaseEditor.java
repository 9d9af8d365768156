/*
 * Validates the editor's document in three ways and turns the problems into Eclipse problem
 * markers on the edited file. The inner ValidationAssistant runs each check: it gets an
 * ErrorScanner from one of the abstract getErrorScanner methods, scans the current text through
 * its private scan helper, then passes the result to updateErrors. updateErrors keeps the filtered
 * problems in the errors field and rebuilds the markers. Subclasses supply the scanners and may
 * override the chooser, document type and provider hooks, which return null here. Outcomes are
 * reported through setStatus, using texts from messages.
 */
package com.valtevik.editor.editors;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

import com.valtevik.editor.util.URLUtil2;

import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.EditorStatus;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.editor.structured.SchemaAwareEditor;
import ro.dalvetec.exml.editor.validate.ValidationException2;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeProvider;
import ro.dalvetec.exml.project.chooser.ExternalSchemaChooser;
import ro.dalvetec.exml.validate.ErrorScanResult;
import ro.dalvetec.exml.validate.ErrorScanner;

/**
 * A text editor that validates its document: well-formedness check, validation against the
 * schemas of its document type or scenario, or against a schema the user chooses. The problems
 * go to the editor markers.
 */
public abstract class ValidationBaseEditor extends OxygenBaseEditor {

  /**
   * The marker type of the validation problems.
   */
  public static final String PROBLEM_MARKER = IMarker.PROBLEM;

  /**
   * <code>true</code> while the automatic error check is suspended.
   */
  private volatile boolean skipErrorCheck;

  /**
   * The problems of the last validation.
   */
  private List<DocumentPositionedInfo> errors = new ArrayList<DocumentPositionedInfo>();

  /**
   * Runs the validations of the editor.
   */
  public class ValidationAssistant {

    /**
     * Checks that the document is well-formed.
     *
     * @param level The least severity reported.
     * @throws ValidationException2 When the document is not well-formed.
     */
    public void checkWellFormedness(int level) throws ValidationException2 {
      // All three arguments are null, so the scanner gets no schemas, scenario or non-embedded
      // schemas to validate with.
      List<DocumentPositionedInfo> problems = scan(getErrorScanner(null, null, null));
      // Markers are refreshed before the severity check below, so they show the problems even when
      // this method then throws.
      updateErrors(problems, level, 0, 0);
      // Only the first problem at error severity or above becomes the exception message; warnings
      // and lower let the method reach the success status.
      for (DocumentPositionedInfo p : problems) {
        if (p.getSeverity() >= DocumentPositionedInfo.SEVERITY_ERROR) {
          throw new ValidationException2(p.getMessage());
        }
      }
      // Reached only when no problem is an error, so a document with warnings still ends with the
      // well-formed status.
      setStatus(new EditorStatus(messages.getString("Document_is_well_formed"), true, 0));
    }

    /**
     * Validates the document against a schema the user chooses.
     */
    public void runExternalValidation() {
      // The default getExternalSchemaChooserDialog returns null, and then this method does
      // nothing; a subclass has to override it to enable this validation.
      ExternalSchemaChooser chooser = getExternalSchemaChooserDialog();
      if (chooser != null) {
        chooser.setCandidateLocation(getEditorLocation());
        // A null schema from the chooser also ends the method without touching the markers or the
        // status.
        URL schema = chooser.chooseSchema();
        if (schema != null) {
          // The chosen URL is wrapped as the only schema of a single descriptor; the scenario and
          // the non-embedded schemas stay null.
          ErrorScanner scanner = getErrorScanner(
              new SchemaDescriptor[] {new SchemaDescriptor(new URL[] {schema}, 0, 0)}, null, null);
          List<DocumentPositionedInfo> problems = scan(scanner);
          // SEVERITY_INFO as the least level keeps info, warning and error problems in the
          // markers.
          updateErrors(problems, DocumentPositionedInfo.SEVERITY_INFO, 0, 0);
          // Success or failure is judged on the unfiltered problem list, and the third
          // EditorStatus argument differs between the two outcomes.
          setStatus(new EditorStatus(messages.getString("Validation") + " - "
              + (problems.isEmpty() ? messages.getString("Successfull") : messages.getString("Failed")), true,
              problems.isEmpty() ? 0 : 2));
        }
      }
    }

    /**
     * Validates the document with the schemas of its document type or scenario.
     */
    public void validate() {
      // Uses the no-argument scanner that the subclass provides for the document type or scenario;
      // unlike the other two checks, this one sets no status.
      updateErrors(scan(getErrorScanner()), DocumentPositionedInfo.SEVERITY_INFO, 0, 0);
    }

    /**
     * @return The problems found by the scanner in the current text.
     */
    private List<DocumentPositionedInfo> scan(ErrorScanner scanner) {
      // A fresh list is always returned, and it is empty when the scanner is null or reports no
      // result or no problems, so callers need no null check.
      List<DocumentPositionedInfo> problems = new ArrayList<DocumentPositionedInfo>();
      if (scanner != null) {
        // Each scan reads from a new reader obtained from createReader, identified by getSystemId.
        ro.dalvetec.exml.validate.ScanResult result = scanner.scan(getSystemId(), createReader(), 0, -1);
        if (result != null && result.getProblems() != null) {
          problems.addAll(result.getProblems());
        }
      }
      return problems;
    }
  }

  /**
   * The validation runner.
   */
  private final ValidationAssistant validationAssistant = new ValidationAssistant();

  /**
   * @return The validation runner.
   */
  public ValidationAssistant getValidationAssistant() {
    return validationAssistant;
  }

  /**
   * @param skip <code>true</code> to suspend the automatic error check.
   */
  public void setSkipErrorCheck(boolean skip) {
    this.skipErrorCheck = skip;
  }

  /**
   * @return <code>true</code> while the automatic error check is suspended.
   */
  public boolean isSkipErrorCheck() {
    return skipErrorCheck;
  }

  /**
   * @return The scanner validating with the schemas of the document type or scenario.
   */
  public abstract ErrorScanner getErrorScanner();

  /**
   * @param schemas The schemas, may be <code>null</code>.
   * @param scenarioName The scenario, may be <code>null</code>.
   * @param nonEmbeddedSchemas The schemas not declared in the document, may be <code>null</code>.
   * @return The scanner validating with the given schemas.
   */
  public abstract ErrorScanner getErrorScanner(SchemaDescriptor[] schemas, String scenarioName, String[] nonEmbeddedSchemas);

  /**
   * @return The chooser of the "Validate with" schema, <code>null</code> when not supported.
   */
  public ExternalSchemaChooser getExternalSchemaChooserDialog() {
    return null;
  }

  /**
   * @return The document type provider, <code>null</code> when none.
   */
  public DocumentTypeProvider getDocumentTypeProvider() {
    return null;
  }

  /**
   * @return The document type, <code>null</code> when none.
   */
  public DocumentTypePO getDocumentType() {
    return null;
  }

  /**
   * Opens the schema associated with the document in an editor.
   */
  public void openExternalSchema() {
    // The location is taken only when the editor also implements SchemaAwareEditor and has a
    // schema manager provider; otherwise schema stays null.
    URL schema = this instanceof SchemaAwareEditor && ((SchemaAwareEditor) this).getSchemaManagerProvider() != null
        ? ((SchemaAwareEditor) this).getSchemaManagerProvider().getSchemaLocation() : null;
    // Without a schema the user gets a status message instead of an opened editor.
    if (schema == null) {
      setStatus(new EditorStatus(messages.getString("No_schema_associated"), true, 1));
      return;
    }
    try {
      // A PartInitException from opening the editor is shown as a status message and is not
      // propagated.
      URLUtil2.openInEditor(schema, null);
    } catch (org.eclipse.ui.PartInitException e) {
      setStatus(new EditorStatus(e.getMessage(), true, 2));
    }
  }

  /**
   * Shows the problems of a validation as markers of the edited file.
   *
   * @param errors The problems.
   * @param errorLevel The least severity shown.
   * @param errorRecurrentLevel The least severity of the problems repeated in the status.
   * @param projectScan Non zero for a validation of the whole project.
   */
  public void updateErrors(List<DocumentPositionedInfo> errors, int errorLevel, int errorRecurrentLevel, int projectScan) {
    // A new list replaces the old one instead of being cleared, so a list obtained earlier from
    // getErrors keeps its previous content. Only problems whose severity is at least errorLevel
    // are kept. For example, with errorLevel set to SEVERITY_ERROR, a warning is dropped from both
    // the list and the markers.
    this.errors = new ArrayList<DocumentPositionedInfo>();
    for (DocumentPositionedInfo e : errors) {
      if (e.getSeverity() >= errorLevel) {
        this.errors.add(e);
      }
    }
    // When there is no edited file, or the file does not exist, only the in-memory list changes.
    IFile file = getEditedIFile();
    if (file != null && file.exists()) {
      try {
        // All problem markers on this file, subtypes included, are removed first, so every call
        // rebuilds the marker set instead of adding to it.
        file.deleteMarkers(PROBLEM_MARKER, true, IResource.DEPTH_ZERO);
        for (DocumentPositionedInfo e : this.errors) {
          IMarker m = file.createMarker(PROBLEM_MARKER);
          m.setAttribute(IMarker.MESSAGE, e.getMessage());
          m.setAttribute(IMarker.LINE_NUMBER, Math.max(1, e.getLine()));
          // Error severity or higher becomes an error marker, exactly SEVERITY_WARN becomes a
          // warning marker, and anything else becomes an info marker.
          m.setAttribute(IMarker.SEVERITY, e.getSeverity() >= DocumentPositionedInfo.SEVERITY_ERROR
              ? IMarker.SEVERITY_ERROR : e.getSeverity() == DocumentPositionedInfo.SEVERITY_WARN
                  ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_INFO);
        }
      } catch (CoreException ex) {
        // A failure while deleting or creating markers stops the loop and is reported in the
        // status; markers created before the failure remain.
        setStatus(new EditorStatus(ex.getMessage(), true, 2));
      }
    }
  }

  /**
   * @return The problems of the last validation.
   */
  public List<DocumentPositionedInfo> getErrors() {
    // Returns the list built by the last updateErrors call itself, not a copy.
    return errors;
  }

  /**
   * Delegates to the superclass check without adding anything.
   */
  @Override
  public void sanityCheckState(org.eclipse.ui.IEditorInput input) {
    super.sanityCheckState(input);
  }
}
