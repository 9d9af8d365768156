/*
 * Stand-in for the Author (CSS) rendering and editing engine, which is not rebuilt here:
 * the manager that computes the CSS styles of the nodes. Without the CSS engine every element is
 * a block and every other node inline.
 */
package ro.dalvetec.ecss.css;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Computes the CSS styles of the nodes.
 */
public class StylesManager {

  /**
   * @param node A node.
   * @return Its styles.
   */
  public Styles getStyles(AuthorNode node) {
    return new Styles(node != null && node.getType() == AuthorNode.NODE_TYPE_ELEMENT ? "block" : "inline");
  }
}
