/*
 * Stand-in for the DITA Maps Manager view, which is not rebuilt here: the Maps Manager tree. It
 * shows the element nodes of the map document, gives the selected nodes to the Maps Manager
 * actions and keeps the check-out state of the files shown.
 */
package ro.dalvetec.ecss.dita.mapeditor.tree;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.TreePath;

import ro.dalvetec.ecss.dita.CheckOutInfo;
import ro.dalvetec.ecss.dom.ElementNode;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.editor.xmleditor.XmlEditorComponent;

/**
 * The Maps Manager tree.
 */
@SuppressWarnings("serial")
public class DitaMapTree extends MapTree {
  /**
   * The check-out state, by selected node.
   */
  private final Map<Object, CheckOutInfo> checkOuts = new HashMap<>();
  /**
   * The editor of the map, <code>null</code> when it is not open in an editor.
   */
  private XmlEditorComponent editorComponent;

  /**
   * @param model The model.
   */
  public DitaMapTree(DitaMapTreeModel model) {
    super(model);
    model.setTree(this);
    setRootVisible(true);
  }

  /**
   * @return The model.
   */
  public DitaMapTreeModel getTreeModel() {
    return (DitaMapTreeModel) getModel();
  }

  /**
   * @param editorComponent The editor of the map, may be <code>null</code>.
   */
  public void setEditorComponent(XmlEditorComponent editorComponent) {
    this.editorComponent = editorComponent;
  }

  /**
   * @return The editor of the map, <code>null</code> when it is not open in an editor.
   */
  public XmlEditorComponent getEditorComponent() {
    return editorComponent;
  }

  /**
   * @return Finds the tree path of a node.
   */
  public NodePathResolver getNodePathResolver() {
    return new NodePathResolver(getModel().getRoot());
  }

  /**
   * @param skipWrappers Not used: the stand-in shows no referenced maps.
   * @return The selected nodes, <code>null</code> when nothing is selected.
   */
  public AuthorNode[] getSelectedNodes(boolean skipWrappers) {
    TreePath[] paths = getSelectionPaths();
    if (paths == null || paths.length == 0) {
      return null;
    }
    AuthorNode[] nodes = new AuthorNode[paths.length];
    for (int i = 0; i < paths.length; i++) {
      nodes[i] = (AuthorNode) paths[i].getLastPathComponent();
    }
    return nodes;
  }

  /**
   * @param paths The paths to select.
   */
  public void setSelectedPaths(TreePath[] paths) {
    setSelectionPaths(paths);
    if (paths != null && paths.length > 0) {
      scrollPathToVisible(paths[0]);
    }
  }

  /**
   * Sets the reference of a node.
   *
   * @param node The node.
   * @param href The new reference.
   */
  public void updateReference(ElementNode node, String href) {
    getTreeModel().getEditorAccess().getController().setAttribute("href", new AttrValue(href), node);
    getTreeModel().nodesChanged();
  }

  private CheckOutInfo selectionCheckOut() {
    TreePath path = getSelectionPath();
    return path == null ? null : checkOuts.computeIfAbsent(path.getLastPathComponent(), k -> new CheckOutInfo());
  }

  /**
   * @return <code>true</code> if the file of the selected node is checked out.
   */
  public boolean isSelectionCheckedOut() {
    CheckOutInfo info = selectionCheckOut();
    return info != null && info.isCheckedOut();
  }

  /**
   * @param checkedOut <code>true</code> if the file of the selected node is checked out.
   */
  public void setSelectionCheckedOut(boolean checkedOut) {
    CheckOutInfo info = selectionCheckOut();
    if (info != null) {
      info.setCheckedOut(checkedOut);
    }
  }

  /**
   * @param user The user who checked out the file of the selected node, <code>null</code> for none.
   */
  public void setSelectionCheckOutUser(String user) {
    CheckOutInfo info = selectionCheckOut();
    if (info != null) {
      info.setCheckOutUser(user);
    }
  }
}
