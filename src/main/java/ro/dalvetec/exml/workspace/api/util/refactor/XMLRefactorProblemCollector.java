package ro.dalvetec.exml.workspace.api.util.refactor;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Receives the problems an XML refactoring operation finds.
 */
public interface XMLRefactorProblemCollector {

  /**
   * @param problems The problems found.
   */
  void problemsOccured(DocumentPositionedInfo[] problems);
}
