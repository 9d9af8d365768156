package ro.dalvetec.document.fold;

/**
 * Computes the foldable regions of a document, one region at most for each line, and checks the
 * folds around an edited offset.
 */
public interface FoldVerifier {

  /**
   * Checks the folds around an offset after the document changed there.
   *
   * @param offset The offset of the change.
   */
  void verifyFolding(int offset);

  /**
   * Gets the region folded from a line.
   *
   * @param line The 0-based line index.
   * @return The start offset (start of the line) and the end offset (exclusive, after the last
   * folded line and its delimiter), or <code>null</code> when nothing folds from this line.
   */
  int[] getFoldRange(int line);
}
