/*
 * Immutable holder of a bookmark offset. The offset is fixed at construction and not checked, so
 * any int, including a negative one, is kept as given.
 */
package ro.dalvetec.exml.editor.projecteditingstate;

/**
 * The location of a bookmark in a document, kept with the project editing state.
 */
public class MarkLocation {

  /**
   * The offset of the mark.
   */
  private final int offset;

  /**
   * Constructor.
   *
   * @param offset The offset of the mark.
   */
  public MarkLocation(int offset) {
    this.offset = offset;
  }

  /**
   * @return The offset of the mark.
   */
  public int getOffset() {
    return offset;
  }
}
