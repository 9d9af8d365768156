/*
 * Computes the offset just past a node's start marker: a node starting at 40 gives 41, where an
 * inserted node becomes its first child.
 */
package ro.dalvetec.ecss.dita.mapeditor.actions;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Offsets of insertion in the nodes of a map.
 */
public final class NodeOffsetUtil {

  private NodeOffsetUtil() {
  }

  /**
   * @param parent A node.
   * @return The offset where a node goes to become its first child: just inside its start.
   */
  public static int getFirstChildOffset(AuthorNode parent) {
    return parent.getStartOffset() + 1;
  }
}
