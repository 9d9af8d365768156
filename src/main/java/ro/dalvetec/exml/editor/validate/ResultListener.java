package ro.dalvetec.exml.editor.validate;

/**
 * Told when a validation finished and found ID values.
 */
public interface ResultListener {

  /**
   * @param holder Holds the ID values found by the validation.
   */
  void resultsAvailable(ResultHolder holder);
}
