/*
 * Tree model base that keeps TreeModelListeners in an EventListenerList and leaves the structure
 * methods to subclasses. On top of those methods it adds a leaf test by child count, a read-only
 * valueForPathChanged, a whole-tree structure-change event and a depth-first search for the path
 * of a node.
 */
package ro.dalvetec.ui.tree;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree model keeping its listeners. Subclasses give the structure.
 */
public abstract class AbstractTreeModel implements TreeModel {

  /** The listeners. */
  protected final EventListenerList listenerList = new EventListenerList();

  @Override
  public void addTreeModelListener(TreeModelListener l) {
    listenerList.add(TreeModelListener.class, l);
  }

  @Override
  public void removeTreeModelListener(TreeModelListener l) {
    listenerList.remove(TreeModelListener.class, l);
  }

  /**
   * @param node A node.
   * @return <code>true</code> when the node has no children.
   */
  @Override
  public boolean isLeaf(Object node) {
    // Any node with no children counts as a leaf, so an empty container node also shows as a leaf.
    return getChildCount(node) == 0;
  }

  /**
   * Values are not edited: does nothing.
   */
  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {
    // Not editable.
  }

  /**
   * Tells the listeners the whole structure under the root changed.
   */
  public void fireStructureChanged() {
    Object root = getRoot();
    // With no root the event carries a null path.
    TreeModelEvent event = root == null ? new TreeModelEvent(this, (TreePath) null)
        : new TreeModelEvent(this, new TreePath(root));
    TreeModelListener[] listeners = listenerList.getListeners(TreeModelListener.class);
    // Listeners are called from the last added to the first, the usual Swing order.
    for (int i = listeners.length - 1; i >= 0; i--) {
      listeners[i].treeStructureChanged(event);
    }
  }

  /**
   * Finds the path from the root to a node.
   *
   * @param node The node.
   * @return The path, or <code>null</code> if the node is not in the tree.
   */
  public TreePath findPath(Object node) {
    Object root = getRoot();
    // A null root or a null node returns null without searching.
    if (root == null || node == null) {
      return null;
    }
    return findPath(new TreePath(root), node);
  }

  /**
   * Searches a node under a path, depth first.
   *
   * @param path The path to search under.
   * @param node The node.
   * @return The path of the node, or <code>null</code>.
   */
  private TreePath findPath(TreePath path, Object node) {
    Object last = path.getLastPathComponent();
    // The identity test is a cheap check before equals; a node that is equal to the target but not
    // the same object also counts as found.
    if (last == node || last.equals(node)) {
      return path;
    }
    // Leaves are not asked for children.
    if (isLeaf(last)) {
      return null;
    }
    int count = getChildCount(last);
    // Children are searched in index order and the first hit wins, so when equal nodes sit in two
    // places the path of the earlier one is returned.
    for (int i = 0; i < count; i++) {
      TreePath found = findPath(path.pathByAddingChild(getChild(last, i)), node);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
