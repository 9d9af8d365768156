/*
 * Stand-in for the DITA Maps Manager view, which is not rebuilt here: the model of a map tree as
 * the linking of the Maps Manager with the editor sees it: the path of a map node, and the
 * controller of the map document.
 */
package ro.dalvetec.ecss.dita.mapeditor.tree;

import javax.swing.tree.TreeModel;

import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * The model of a map tree.
 */
public interface MapTreeModel extends TreeModel {

  /**
   * @param node A node of the map document.
   * @return The path from the root of the tree to the node, <code>null</code> if the node is not
   *         in the tree.
   */
  Object[] getPathForNode(AuthorNode node);

  /**
   * @return The controller of the map document, <code>null</code> when no map is shown.
   */
  AuthorDocumentController2 getDocumentController();
}
