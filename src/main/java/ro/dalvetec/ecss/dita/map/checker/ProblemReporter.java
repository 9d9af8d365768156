package ro.dalvetec.ecss.dita.map.checker;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Receives the problems found while checking DITA maps and their documents.
 */
public interface ProblemReporter {

  /**
   * @param problem A problem found.
   */
  void report(DocumentPositionedInfo problem);
}
