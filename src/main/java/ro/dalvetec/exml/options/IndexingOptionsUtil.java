/*
 * Reads the stop words of the resource indexing options and accepts absent options.
 */
package ro.dalvetec.exml.options;

/**
 * Reads the indexing options.
 */
public class IndexingOptionsUtil {

  /**
   * Private constructor.
   */
  private IndexingOptionsUtil() {
  }

  /**
   * @param options The indexing options, may be <code>null</code>.
   *
   * @return The words left out of the index, comma separated, <code>null</code> if none.
   */
  public static String getStopWords(OpenFindResourceIndexingOptions options) {
    // Null options give null, the same answer as options with no stop words set.
    return options != null ? options.getStopWords() : null;
  }
}
