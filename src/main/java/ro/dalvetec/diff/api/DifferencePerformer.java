package ro.dalvetec.diff.api;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import ro.dalvetec.diff.factory.CannotHandleException;
import ro.dalvetec.diff.factory.ProgressMonitor;

/**
 * Compares documents given as readers, for other code and plugins.
 */
public interface DifferencePerformer {

  /**
   * Compares two documents.
   *
   * @param left The left document.
   * @param right The right document.
   * @param leftSystemId The location of the left document, may be <code>null</code>.
   * @param rightSystemId The location of the right document, may be <code>null</code>.
   * @param contentType The content type of the documents ("text/xml", "text/plain"...), used to
   *          choose the algorithm when the options ask for the automatic one.
   * @param options The diff options, <code>null</code> for the defaults.
   * @param monitor Follows the progress, may be <code>null</code>.
   * @return The differences, in document order.
   * @throws DiffException If the comparison failed.
   * @throws CannotHandleException If no algorithm can handle the documents.
   * @throws IOException If a document cannot be read.
   */
  List<Difference> performDiff(Reader left, Reader right, String leftSystemId, String rightSystemId,
      String contentType, DiffOptions options, ProgressMonitor monitor)
      throws DiffException, CannotHandleException, IOException;

  /**
   * Compares two versions of a common ancestor document: the differences between the two versions
   * are reported.
   *
   * @param left The first version.
   * @param right The second version.
   * @param ancestor The common ancestor.
   * @param leftSystemId The location of the first version, may be <code>null</code>.
   * @param rightSystemId The location of the second version, may be <code>null</code>.
   * @param ancestorSystemId The location of the ancestor, may be <code>null</code>.
   * @param contentType The content type of the documents.
   * @param options The diff options, <code>null</code> for the defaults.
   * @param monitor Follows the progress, may be <code>null</code>.
   * @return The differences between the two versions.
   * @throws DiffException If the comparison failed.
   * @throws CannotHandleException If no algorithm can handle the documents.
   * @throws IOException If a document cannot be read.
   */
  List<Difference> performDiff(Reader left, Reader right, Reader ancestor, String leftSystemId,
      String rightSystemId, String ancestorSystemId, String contentType, DiffOptions options,
      ProgressMonitor monitor) throws DiffException, CannotHandleException, IOException;
}
