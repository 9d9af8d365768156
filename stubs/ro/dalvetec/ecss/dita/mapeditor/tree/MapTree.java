/*
 * Stand-in for the DITA Maps Manager view, which is not rebuilt here: a tree that shows the
 * topic references of a map. It selects the nodes that refer to an editor location, and gives
 * the map document and the selected nodes over its MapTreeModel.
 */
package ro.dalvetec.ecss.dita.mapeditor.tree;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.dita.DitaSupport;
import ro.dalvetec.ecss.dita.HrefInfo;
import ro.dalvetec.ecss.dita.reference.keyref.KeyrefUtil;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * A tree of the topic references of a map.
 */
@SuppressWarnings("serial")
public class MapTree extends JTree {

  /**
   * @param model The model of the tree.
   */
  public MapTree(TreeModel model) {
    super(model);
  }

  /**
   * @return The model of the map, a {@link MapTreeModel} when a map is shown.
   */
  public Object getMapModel() {
    return getModel();
  }

  /**
   * @return The controller of the map document, <code>null</code> when no map is shown.
   */
  public AuthorDocumentController2 getDocumentController() {
    return getModel() instanceof MapTreeModel ? ((MapTreeModel) getModel()).getDocumentController() : null;
  }

  /**
   * @param skipWrappers <code>true</code> to give the referencing node for the root of a
   *          referenced map.
   * @return The selected nodes, <code>null</code> when nothing is selected.
   */
  public AuthorNode[] getSelectedNodes(boolean skipWrappers) {
    TreePath[] paths = getSelectionPaths();
    if (paths == null || paths.length == 0) {
      return null;
    }
    List<AuthorNode> nodes = new ArrayList<>();
    for (TreePath path : paths) {
      if (path.getLastPathComponent() instanceof AuthorNode) {
        nodes.add((AuthorNode) path.getLastPathComponent());
      }
    }
    return nodes.toArray(new AuthorNode[0]);
  }

  /**
   * Selects paths and shows the first.
   *
   * @param paths The paths.
   */
  public void selectPaths(TreePath[] paths) {
    setSelectionPaths(paths);
    if (paths != null && paths.length > 0) {
      scrollPathToVisible(paths[0]);
    }
  }

  /**
   * Selects the node that refers to an editor location. Among several, the one at the offset of
   * the key scope context wins.
   *
   * @param location The editor location.
   * @param context The key scope context of the editor, may be <code>null</code>.
   * @return <code>true</code> if a node was selected.
   */
  public boolean selectEditorLocation(URL location, KeyrefUtil.KeyrefContext context) {
    if (location == null || !(getModel() instanceof MapTreeModel) || getModel().getRoot() == null) {
      return false;
    }
    // The query of the location (the key scope context its topic was opened with) is no part of
    // the reference: the context comes apart.
    String key = URLUtil.getEditorLocationKey(location, true).replaceFirst("\\?.*", "");
    List<AuthorNode> found = new ArrayList<>();
    collect(getModel().getRoot(), key, found);
    if (found.isEmpty()) {
      return false;
    }
    AuthorNode chosen = found.get(0);
    if (context != null) {
      for (AuthorNode n : found) {
        if (n.getStartOffset() == context.getOffset()) {
          chosen = n;
        }
      }
    }
    Object[] path = ((MapTreeModel) getModel()).getPathForNode(chosen);
    if (path == null) {
      return false;
    }
    selectPaths(new TreePath[] {new TreePath(path)});
    return true;
  }

  private void collect(Object node, String key, List<AuthorNode> found) {
    if (node instanceof AuthorNode) {
      HrefInfo info = DitaSupport.getHrefInfo((AuthorNode) node);
      if (info != null && info.getReferenceURL() != null
          && key.equals(URLUtil.getEditorLocationKey(info.getReferenceURL(), true))) {
        found.add((AuthorNode) node);
      }
    }
    TreeModel model = getModel();
    for (int i = 0; i < model.getChildCount(node); i++) {
      collect(model.getChild(node, i), key, found);
    }
  }
}
