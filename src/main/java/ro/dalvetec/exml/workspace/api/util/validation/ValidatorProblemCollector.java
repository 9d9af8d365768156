package ro.dalvetec.exml.workspace.api.util.validation;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Receives the problems a validation finds.
 */
public interface ValidatorProblemCollector {

  /**
   * @param problems The problems found.
   */
  void problemsOccured(DocumentPositionedInfo[] problems);
}
