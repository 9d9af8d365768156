package ro.dalvetec.exml.editor.xmleditor.pageauthor;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Tells whether two nodes of the Author page stand for the same item of the document (used to
 * find again a node after the page was rebuilt).
 */
@FunctionalInterface
public interface NodeChecker {

  /**
   * @param node1 A node.
   * @param node2 Another node.
   * @param readOnlyContext <code>true</code> when the nodes are in a read-only part of the page.
   * @return <code>true</code> if they stand for the same item.
   */
  boolean check(AuthorNode node1, AuthorNode node2, boolean readOnlyContext);
}
