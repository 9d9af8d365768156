/*
 * Holds the comma separated stop words of resource indexing as a persistent options object that
 * can be cloned.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.PersistentObject;

/**
 * The options of the indexing of the resources (Open/Find Resource): the words left out of the
 * index.
 */
public class OpenFindResourceIndexingOptions implements PersistentObject {

  /**
   * The words left out of the index, comma separated.
   */
  private String stopWords;

  /**
   * @return The words left out of the index, comma separated, <code>null</code> if none.
   */
  public String getStopWords() {
    return stopWords;
  }

  /**
   * @param stopWords The words left out of the index, comma separated.
   */
  public void setStopWords(String stopWords) {
    this.stopWords = stopWords;
  }

  @Override
  public Object clone() {
    try {
      // The shallow copy shares the String, which cannot change, so the copy and the original are
      // still independent.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // The checked exception is rethrown unchecked, so callers of this clone need no try block.
      throw new IllegalStateException(e);
    }
  }
}
