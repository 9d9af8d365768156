package ro.dalvetec.diff.ui.copy;

import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.treetable.TreeTableModel;

/**
 * The tree table model of a directory comparison: the {@link DiffNode} tree, with the name, size
 * and modification time of the entry on each side.
 */
public class DiffTreeModel implements TreeTableModel {

  /**
   * Column: the entry (the tree).
   */
  public static final int NAME = 0;
  public static final int LEFT_SIZE = 1;
  public static final int LEFT_MODIFIED = 2;
  public static final int RIGHT_NAME = 3;
  public static final int RIGHT_SIZE = 4;
  public static final int RIGHT_MODIFIED = 5;

  private static final Translator messages = I18nManager.getTranslator();

  /**
   * The message keys of the column names.
   */
  private static final String[] COLUMN_KEYS = {"Left", "Size", "Last_modified", "Right", "Size", "Last_modified"};

  private final DiffNode root;
  private final EventListenerList listeners = new EventListenerList();

  /**
   * Constructor.
   *
   * @param root The root of the comparison result.
   */
  public DiffTreeModel(DiffNode root) {
    this.root = root;
  }

  @Override
  public Object getRoot() {
    return root;
  }

  /**
   * @param parent A node.
   * @return The children shown under it.
   */
  protected List<DiffNode> children(DiffNode parent) {
    return parent.getChildren();
  }

  @Override
  public Object getChild(Object parent, int index) {
    return children((DiffNode) parent).get(index);
  }

  @Override
  public int getChildCount(Object parent) {
    return parent == null ? 0 : children((DiffNode) parent).size();
  }

  @Override
  public boolean isLeaf(Object node) {
    return !((DiffNode) node).isDirectory() && children((DiffNode) node).isEmpty();
  }

  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    return parent == null ? -1 : children((DiffNode) parent).indexOf(child);
  }

  @Override
  public void addTreeModelListener(TreeModelListener l) {
    listeners.add(TreeModelListener.class, l);
  }

  @Override
  public void removeTreeModelListener(TreeModelListener l) {
    listeners.remove(TreeModelListener.class, l);
  }

  @Override
  public int getColumnCount() {
    return COLUMN_KEYS.length;
  }

  @Override
  public String getColumnName(int column) {
    return messages.getString(COLUMN_KEYS[column]);
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return column == NAME ? TreeTableModel.class : Object.class;
  }

  @Override
  public Object getValueAt(Object node, int column) {
    DiffNode n = (DiffNode) node;
    switch (column) {
      case NAME:
        return n;
      case LEFT_SIZE:
        return size(n.getFile(true));
      case LEFT_MODIFIED:
        return modified(n.getFile(true));
      case RIGHT_NAME:
        return n.getFile(false) != null ? n.getFile(false).getName() : "";
      case RIGHT_SIZE:
        return size(n.getFile(false));
      case RIGHT_MODIFIED:
        return modified(n.getFile(false));
      default:
        return null;
    }
  }

  private static Object size(File f) {
    return f != null && f.isFile() ? Long.valueOf(f.length()) : "";
  }

  private static Object modified(File f) {
    return f != null && f.exists() ? new Date(f.lastModified()) : "";
  }

  /**
   * Tells the views that a node changed (after a copy).
   *
   * @param node The node.
   */
  public void updateNode(DiffNode node) {
    DiffNode parent = node.getParent();
    TreeModelEvent event;
    if (parent == null) {
      event = new TreeModelEvent(this, new Object[] {node});
    } else {
      int index = getIndexOfChild(parent, node);
      event = new TreeModelEvent(this, pathTo(parent), index >= 0 ? new int[] {index} : null,
          index >= 0 ? new Object[] {node} : null);
    }
    for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) {
      l.treeNodesChanged(event);
    }
  }

  /**
   * Tells the views that the whole tree changed.
   */
  public void fireStructureChanged() {
    TreeModelEvent event = new TreeModelEvent(this, new Object[] {root});
    for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) {
      l.treeStructureChanged(event);
    }
  }

  private Object[] pathTo(DiffNode node) {
    java.util.LinkedList<Object> path = new java.util.LinkedList<>();
    for (DiffNode n = node; n != null; n = n.getParent()) {
      path.addFirst(n);
    }
    return path.toArray();
  }
}
