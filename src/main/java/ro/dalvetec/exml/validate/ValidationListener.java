package ro.dalvetec.exml.validate;

import ro.dalvetec.exml.editor.validate.ValidationTask;

/**
 * Interface implemented by listeners that want to be updated on certain validation events.
 *
 */
public interface ValidationListener {

  /**
   * The validation process is done and a result is available now.
   */
  void onResult(ValidationTask validationResult);
  
  /**
   * Validation finished.
   */
  void onFinished();
}
