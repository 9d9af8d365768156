package ro.dalvetec.exml.validate;

import ro.dalvetec.exml.editor.validate.ValidationTask;

/**
 * Interface implemented by listeners that want to be updated on certain validation events.
 *
 */
public interface ValidationListener {

  /**
   * The validation starts; progress is reported to the given task.
   */
  void onStarted(ValidationTask validationTask);
  
  /**
   * Validation finished.
   */
  void onFinished();
}
