/*
 * Immutable pair of an Author node and an offset, used to pass a document position together with
 * the node that holds it.
 */
package ro.dalvetec.ecss.dom;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * A position in the Author document: an offset and the node that holds it.
 */
public class DomPosition {

  private final AuthorNode node;
  private final int offset;

  /**
   * @param node The node that holds the offset.
   * @param offset The offset.
   */
  public DomPosition(AuthorNode node, int offset) {
    this.node = node;
    this.offset = offset;
  }

  /**
   * @return The node that holds the offset.
   */
  public AuthorNode getNode() {
    return node;
  }

  /**
   * @return The offset.
   */
  public int getOffset() {
    return offset;
  }
}
