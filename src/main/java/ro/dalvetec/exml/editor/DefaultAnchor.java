/*
 * An anchor whose offset is fixed at construction and never moves, even when text is edited before
 * it.
 */
package ro.dalvetec.exml.editor;

/**
 * An anchor at a fixed offset.
 */
public class DefaultAnchor implements Anchor {

  /**
   * The offset.
   */
  private final int offset;

  /**
   * @param offset The offset.
   */
  public DefaultAnchor(int offset) {
    this.offset = offset;
  }

  @Override
  public int getOffset() {
    return offset;
  }
}
