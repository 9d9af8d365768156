/*
 * Stand-in for the DITA Maps Manager view, which is not rebuilt here: the model of the Maps
 * Manager tree. It shows the element nodes of the map document, from its root element down; the
 * engine that keeps it in step with edits is not present, so it is told of changes through
 * nodesChanged.
 */
package ro.dalvetec.ecss.dita.mapeditor.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import ro.dalvetec.ecss.controller.AuthorDocumentController2;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorParentNode;

/**
 * The model of the Maps Manager tree.
 */
public class DitaMapTreeModel implements MapTreeModel {
  private final EventListenerList listeners = new EventListenerList();
  private final MapEditorAccess editorAccess = () -> this.controller;
  private AuthorDocumentController2 controller;
  private DitaMapTree tree;

  /**
   * @param controller The controller of the map document, <code>null</code> when no map is open.
   */
  public DitaMapTreeModel(AuthorDocumentController2 controller) {
    this.controller = controller;
  }

  /**
   * Shows another map.
   *
   * @param controller The controller of the map document, <code>null</code> for none.
   */
  public void setController(AuthorDocumentController2 controller) {
    this.controller = controller;
    nodesChanged();
  }

  void setTree(DitaMapTree tree) {
    this.tree = tree;
  }

  @Override
  public Object[] getPathForNode(AuthorNode node) {
    return new NodePathResolver(getRoot()).getPathToNode(node);
  }

  @Override
  public AuthorDocumentController2 getDocumentController() {
    return controller;
  }

  /**
   * @return Access to the editing of the map document.
   */
  public MapEditorAccess getEditorAccess() {
    return editorAccess;
  }

  @Override
  public Object getRoot() {
    AuthorNode document = controller != null ? controller.getAuthorDocumentNode() : null;
    return document != null ? elements(document).stream().findFirst().orElse(null) : null;
  }

  /**
   * @param parent A node.
   * @return Its element children.
   */
  public List<AuthorNode> elements(Object parent) {
    List<AuthorNode> result = new ArrayList<>();
    if (parent instanceof AuthorParentNode) {
      for (AuthorNode child : ((AuthorParentNode) parent).getContentNodes()) {
        if (child.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
          result.add(child);
        }
      }
    }
    return result;
  }

  @Override
  public Object getChild(Object parent, int index) {
    return elements(parent).get(index);
  }

  @Override
  public int getChildCount(Object parent) {
    return elements(parent).size();
  }

  @Override
  public boolean isLeaf(Object node) {
    return getChildCount(node) == 0;
  }

  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {
    fire(new TreeModelEvent(this, path));
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    return elements(parent).indexOf(child);
  }

  /**
   * Tells the tree that the structure of the map changed.
   */
  public void nodesChanged() {
    Object root = getRoot();
    fire(new TreeModelEvent(this, root != null ? new Object[] {root} : null));
  }

  private void fire(TreeModelEvent e) {
    for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) {
      l.treeStructureChanged(e);
    }
  }

  /**
   * Collapses the descendants of a node, keeping the node as it is.
   *
   * @param node The node.
   */
  public void collapseDescendants(Object node) {
    if (tree == null) {
      return;
    }
    TreePath path = pathTo(node);
    if (path != null) {
      collapse(path, false);
    }
  }

  private void collapse(TreePath path, boolean self) {
    Object node = path.getLastPathComponent();
    for (AuthorNode child : elements(node)) {
      collapse(path.pathByAddingChild(child), true);
    }
    if (self) {
      tree.collapsePath(path);
    }
  }

  private TreePath pathTo(Object node) {
    Object[] p = new NodePathResolver(getRoot()).getPathToNode((AuthorNode) node);
    return p != null ? new TreePath(p) : null;
  }

  @Override
  public void addTreeModelListener(TreeModelListener l) {
    listeners.add(TreeModelListener.class, l);
  }

  @Override
  public void removeTreeModelListener(TreeModelListener l) {
    listeners.remove(TreeModelListener.class, l);
  }
}
