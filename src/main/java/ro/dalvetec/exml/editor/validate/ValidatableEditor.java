package ro.dalvetec.exml.editor.validate;

/**
 * An editor whose document can be validated on request.
 */
public interface ValidatableEditor {

  /**
   * Forgets the cached validation results and validates the document again.
   */
  void resetCacheAndValidate();

  /**
   * Validates the document, reusing the cached results of the referenced resources.
   */
  void validateDocument();
}
