package ro.dalvetec.diff;

/**
 * A block of a compared document (a paragraph, a line, a token): a range of its text.
 */
public interface DiffBlock {

  /**
   * @return The offset of the block in the document text.
   */
  int getStartOffset();

  /**
   * @return The length of the block.
   */
  int getLength();
}
