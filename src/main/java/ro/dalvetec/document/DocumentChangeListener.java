package ro.dalvetec.document;

/**
 * Told when the content of a document changed.
 */
public interface DocumentChangeListener {
  /**
   * @param offset The offset where the change begins.
   */
  void documentChanged(int offset);
}
