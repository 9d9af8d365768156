package ro.dalvetec.exml.project.batch;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Receives the problems found while validating documents.
 */
public interface ValidationErrorListener {

  /**
   * @param errors Problems found.
   */
  void errorsOccured(DocumentPositionedInfo[] errors);

  /**
   * @param error A problem found.
   */
  void errorOccured(DocumentPositionedInfo error);

  /**
   * Called before a new validation, to drop the problems reported before.
   */
  void cleanErrors();
}
