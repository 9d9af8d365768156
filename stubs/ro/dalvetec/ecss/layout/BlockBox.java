/*
 * Stand-in for the Author (CSS) rendering engine (kind 2), which is not rebuilt here: a block box of the layout and the elements laid out in it.
 */
package ro.dalvetec.ecss.layout;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.ecss.dom.AuthorDomNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * A block box.
 */
public class BlockBox extends LayoutBox {

  /** The elements laid out in the block. */
  private final List<AuthorElement> children = new ArrayList<>();

  /**
   * @param node The node of the block.
   */
  public BlockBox(AuthorDomNode node) {
    super(node, BOX_BLOCK);
  }

  /** @return The number of elements laid out in the block. */
  public int getChildCount() {
    return children.size();
  }

  /**
   * @param index An index.
   * @return The element at the index.
   */
  public AuthorElement getChildElement(int index) {
    return children.get(index);
  }

  /**
   * @param element An element laid out in the block.
   */
  public void addChildElement(AuthorElement element) {
    children.add(element);
  }
}
