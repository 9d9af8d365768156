package ro.dalvetec.diff.api;

import java.io.Reader;
import java.net.URL;

/**
 * Merges a new version of a document into the original one as tracked changes, for plugins.
 */
public interface AuthorDiffChangeTrackingMerger {

  /**
   * @param originalURL The location of the original document.
   * @param originalReader The original content.
   * @param newURL The location of the new document.
   * @param newReader The new content.
   * @param options The diff options, <code>null</code> for the defaults.
   * @return The original document with the differences of the new one as tracked changes.
   * @throws DiffException If the merge fails.
   */
  Reader getMergeResultsReader(URL originalURL, Reader originalReader, URL newURL, Reader newReader,
      DiffOptions options) throws DiffException;

  /**
   * @param name The author of the tracked changes made by the merge.
   */
  void setNameOfAuthorOfChangeTrackingMarkers(String name);
}
