/*
 * Stand-in for the DITA Maps Manager view, which is not rebuilt here: finds the tree path of a
 * node of the map document by walking up its parents.
 */
package ro.dalvetec.ecss.dita.mapeditor.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Finds the tree path of a node.
 */
public class NodePathResolver {
  /**
   * The root of the tree.
   */
  private final Object root;

  /**
   * @param root The root of the tree.
   */
  public NodePathResolver(Object root) {
    this.root = root;
  }

  /**
   * @param node A node of the map document.
   * @return The path from the root of the tree to the node, <code>null</code> if the node is not
   *         under the root.
   */
  public Object[] getPathToNode(AuthorNode node) {
    List<Object> path = new ArrayList<>();
    for (AuthorNode n = node; n != null; n = n.getParent()) {
      path.add(n);
      if (n == root) {
        Collections.reverse(path);
        return path.toArray();
      }
    }
    return null;
  }
}
