package ro.dalvetec.exml.workspace.api.editor.validation;

/**
 * Changes the problems found by a validation before they are shown (removes, adds or edits them).
 */
public abstract class ValidationProblemsFilter {

  /**
   * @param validationProblems The problems; change their list in place.
   */
  public void filterValidationProblems(ValidationProblems validationProblems) {
  }
}
