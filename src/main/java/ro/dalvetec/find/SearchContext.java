package ro.dalvetec.find;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Receives what a search of a text did: how many matches it counted or replaced.
 */
public interface SearchContext {

  /**
   * @param count The number of matches counted or replaced.
   */
  void onCount(int count);

  /**
   * @param count The number of matches.
   * @param problem A problem of the search, <code>null</code> if none.
   */
  void onResult(int count, DocumentPositionedInfo problem);
}
