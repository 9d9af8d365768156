/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the root box of the layout. Without the layout engine it answers from the document nodes.
 */
package ro.dalvetec.ecss.layout;

import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * The root box of the layout.
 */
public class RootBox extends LayoutBox {

  /**
   * @param document The document node.
   */
  public RootBox(AuthorDomNode document) {
    super(document, BOX_BLOCK);
  }

  /** @return The last offset of the laid out content. */
  public int getMaxOffset() {
    return getNode() != null ? getNode().getEndOffset() : 0;
  }

  /**
   * @param context The layout context.
   * @param offset A model offset.
   * @param forward <code>true</code> to prefer the box after the offset.
   * @return The box of the deepest node at the offset.
   */
  public LayoutBox getBoxAt(LayoutContext context, int offset, boolean forward) {
    AuthorDomNode n = getNode();
    boolean found = true;
    while (n != null && found) {
      found = false;
      for (AuthorNode c : n.getContentNodes()) {
        if (c instanceof AuthorDomNode && c.getStartOffset() <= offset && offset <= c.getEndOffset()) {
          n = (AuthorDomNode) c;
          found = true;
          break;
        }
      }
    }
    return new LayoutBox(n, n != null && n.getType() == AuthorNode.NODE_TYPE_ELEMENT ? BOX_BLOCK : BOX_INLINE);
  }

  /**
   * @param context The layout context.
   * @param offset A model offset.
   * @param forward <code>true</code> to prefer the box after the offset.
   * @return The leaf box at the offset.
   */
  public LeafBox getBoxAtOffset(LayoutContext context, int offset, boolean forward) {
    return new LeafBox(getBoxAt(context, offset, forward).getNode());
  }
}
