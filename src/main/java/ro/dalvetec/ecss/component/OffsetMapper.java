package ro.dalvetec.ecss.component;

/**
 * Maps an offset of an Author document to the bounds of the node that holds it (a block, for the
 * comparison).
 */
public interface OffsetMapper {

  /**
   * @return The start offset of the node holding the offset, -1 for none.
   */
  int getStartOffset(int offset);

  /**
   * @return The end offset of the node holding the offset.
   */
  int getEndOffset(int offset);

  /**
   * @return The start of the content of the node holding the offset, -1 for none.
   */
  int getContentStartOffset(int offset);

  /**
   * @return The end of the content of the node holding the offset.
   */
  int getContentEndOffset(int offset);
}
