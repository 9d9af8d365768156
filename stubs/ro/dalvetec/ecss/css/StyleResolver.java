/*
 * Stand-in for the Author (CSS) rendering engine (kind 2), which is not rebuilt here: resolves the styles of nodes.
 */
package ro.dalvetec.ecss.css;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Resolves the styles of nodes.
 */
public interface StyleResolver {

  /**
   * @param node A node.
   * @return Its styles.
   */
  Styles getStyles(AuthorNode node);
}
