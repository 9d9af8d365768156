package ro.dalvetec.diff.dom;

import ro.dalvetec.diff.api.DiffException;

/**
 * The comparison a document is loaded for; the loading checks it was not cancelled.
 */
public interface DiffTarget {

  /**
   * @throws DiffException If the comparison was cancelled.
   */
  void checkCanceled() throws DiffException;
}
