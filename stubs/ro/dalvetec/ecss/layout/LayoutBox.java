/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * a box of the layout, made for one node.
 */
package ro.dalvetec.ecss.layout;

import ro.dalvetec.ecss.dom.AuthorDomNode;

/**
 * A box of the layout.
 */
public class LayoutBox {

  /** An inline box. */
  public static final int BOX_INLINE = 1;
  /** A block box. */
  public static final int BOX_BLOCK = 2;

  private final AuthorDomNode node;
  private final int boxType;
  private LayoutBox block;

  /**
   * @param node The node of the box.
   * @param boxType BOX_INLINE or BOX_BLOCK.
   */
  public LayoutBox(AuthorDomNode node, int boxType) {
    this.node = node;
    this.boxType = boxType;
  }

  /** @return The node of the box. */
  public AuthorDomNode getNode() {
    return node;
  }

  /** @return BOX_INLINE or BOX_BLOCK. */
  public int getBoxType() {
    return boxType;
  }

  /** @return The block box that holds this box. */
  public LayoutBox getBlock() {
    return block != null ? block : this;
  }

  /** @param block The block box that holds this box. */
  public void setBlock(LayoutBox block) {
    this.block = block;
  }

  /** @return The start offset of the box content. */
  public int getStartOffset() {
    return node != null ? node.getStartOffset() : 0;
  }

  /** @return <code>true</code> for a box that is not shown. */
  public boolean isInvisible() {
    return false;
  }
}
