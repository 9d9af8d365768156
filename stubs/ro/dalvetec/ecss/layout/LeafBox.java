/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * a leaf box of the layout, holding text or an empty node.
 */
package ro.dalvetec.ecss.layout;

import ro.dalvetec.ecss.dom.AuthorDomNode;

/**
 * A leaf box of the layout.
 */
public class LeafBox extends LayoutBox {

  /**
   * @param node The node of the box.
   */
  public LeafBox(AuthorDomNode node) {
    super(node, BOX_INLINE);
  }

  /** @return <code>true</code> when the box shows no content. */
  public boolean isEmpty() {
    return getNode() == null || getNode().getEndOffset() - getNode().getStartOffset() <= 1;
  }
}
