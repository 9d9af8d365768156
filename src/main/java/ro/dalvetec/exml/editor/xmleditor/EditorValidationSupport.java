package ro.dalvetec.exml.editor.xmleditor;

import java.util.List;

import ro.dalvetec.exml.editor.ValidationRequest;
import ro.dalvetec.exml.editor.scenario.BaseScenario;
import ro.dalvetec.exml.editor.validate.ValidationStartException;
import ro.dalvetec.exml.workspace.api.editor.validation.ValidationProblems;

/**
 * The validation of an editor page: started by the user (the Validate actions) or automatically.
 */
public interface EditorValidationSupport {

  /**
   * Validates the document against a schema the user chooses.
   */
  void validateWithExternalSchema();

  /**
   * Starts validating on a new thread.
   *
   * @param level 0 to validate, 1 for the well-formed check, 2 for the errors check.
   * @return The validation thread.
   * @throws ValidationStartException If another operation runs on the document.
   */
  Thread startValidationAsync(int level) throws ValidationStartException;

  /**
   * Starts validating.
   *
   * @param level 0 to validate, 1 for the well-formed check, 2 for the errors check.
   * @param documentReady <code>true</code> to validate on a new thread.
   * @param flags 0 for automatic validation, other values when the user asked.
   * @return The validation thread, <code>null</code> when the validation ran on this thread.
   * @throws ValidationStartException If another operation runs on the document.
   */
  Thread startValidationWithFlags(int level, boolean documentReady, int flags) throws ValidationStartException;

  /**
   * Starts validating with the given scenarios.
   *
   * @param level 0 to validate, 1 for the well-formed check, 2 for the errors check.
   * @param parallel <code>true</code> to validate on a new thread.
   * @param flags 0 for automatic validation, other values when the user asked.
   * @param scenarios The scenarios, <code>null</code> for the ones of the document.
   * @return The validation thread, <code>null</code> when the validation ran on this thread.
   * @throws ValidationStartException If another operation runs on the document.
   */
  Thread startValidationTask(int level, boolean parallel, int flags, List<BaseScenario> scenarios)
      throws ValidationStartException;

  /**
   * Validates on this thread.
   *
   * @param level 0 to validate, 1 for the well-formed check, 2 for the errors check.
   * @param request The request.
   * @return <code>true</code> if problems were found.
   */
  boolean validateWithRequest(int level, ValidationRequest request);

  /**
   * @return <code>true</code> if validation scenarios apply to the document.
   */
  boolean hasApplicableScenarios();

  /**
   * Shows the result of a validation in the status and the problems.
   *
   * @param level The check level.
   * @param request The request.
   * @param problems The problems found, may be <code>null</code>.
   * @param filterType The severity filter.
   * @param scenarios The scenarios applied.
   * @param stopped <code>true</code> if the user stopped the validation.
   */
  void updateStatus(int level, ValidationRequest request, ValidationProblems problems, int filterType,
      List<BaseScenario> scenarios, boolean stopped);

  /**
   * @param firstUse <code>true</code> if this is the first use for the document.
   * @return The name of the engine that validates the document.
   */
  String getEngineType(boolean firstUse);

  /**
   * @return <code>true</code> if the last validation found no problems.
   */
  boolean isValidationClean();
}
