/*
 * Tree that shows nodes through getNodeName, lets nodes be edited only after setEnableCellEditing,
 * and drags the selected nodes through its own transfer handler. The handler asks getDragAction
 * which actions are allowed and getTransferData which objects the paths carry; File objects among
 * them are also offered as a file list. The editing permission is shared between
 * setEnableCellEditing, isPathEditable and a listener on the cell editor, which clears it when an
 * edit stops or is cancelled. Subclasses override the protected hooks to change names, drag rules
 * and data.
 */
package ro.dalvetec.ui;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

import ro.dalvetec.exml.dnd.TreePathTransferable;
import ro.dalvetec.exml.transfer.TransferRequest;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.treeinfo.ImageChangeDispatcher;
import ro.dalvetec.ui.treeinfo.node.ExpandModes;
import ro.dalvetec.ui.treeinfo.node.TreeNodeInfo;

/**
 * The base of the application trees: node names from {@link #getNodeName(Object)}, in-place
 * editing only after {@link #setEnableCellEditing(boolean)}, and dragging of the selected nodes
 * when {@link #getDragAction(TreePath, Point)} allows it.
 */
public class BaseTree extends JTree {

  /**
   * Translator for the messages.
   */
  protected static final Translator messages = I18nManager.getTranslator();

  /**
   * The flavor of the dragged tree paths (a {@link TreePathTransferable}).
   */
  public static final DataFlavor PATHS_FLAVOR = new DataFlavor(TreePathTransferable.class, "TreePaths");

  /**
   * How the tree expands its nodes.
   */
  protected ExpandModes expandMode = ExpandModes.STANDARD;

  /**
   * <code>true</code> while the nodes may be edited; editing ends it.
   */
  private boolean cellEditingEnabled = false;

  /**
   * Ends the editing permission when an edit ends.
   */
  private final CellEditorListener editingEnd = new CellEditorListener() {
    @Override
    public void editingStopped(ChangeEvent e) {
      cellEditingEnabled = false;
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
      cellEditingEnabled = false;
    }
  };

  /**
   * Constructor: an empty tree whose selected nodes can be dragged.
   */
  public BaseTree() {
    // The cast picks the TreeModel constructor; a bare null would match several JTree constructors
    // and not compile.
    super((javax.swing.tree.TreeModel) null);
    setDragEnabled(true);
    setTransferHandler(new TransferHandler() {
      @Override
      public int getSourceActions(JComponent c) {
        // Only the lead path is checked, and with no mouse location, since the handler has none;
        // an empty selection allows no drag.
        TreePath lead = getLeadSelectionPath();
        return lead != null ? getDragAction(lead, null) : NONE;
      }

      @Override
      protected Transferable createTransferable(JComponent c) {
        TreePath[] paths = getSelectionPaths();
        // Returning null means no drag starts.
        if (paths == null || paths.length == 0) {
          return null;
        }
        // Dragged files also reach other applications as a file list.
        List<File> files = new ArrayList<File>();
        for (Object node : getTransferData(paths)) {
          if (node instanceof File) {
            files.add((File) node);
          }
        }
        return new TransferRequest(new TreePathTransferable(paths, true), files, null, PATHS_FLAVOR);
      }
    });
  }

  /**
   * @param path The dragged path.
   * @param mouseLocation The mouse location, may be <code>null</code>.
   * @return The drag actions allowed (<code>DnDConstants</code>), 0 for none.
   */
  protected int getDragAction(TreePath path, Point mouseLocation) {
    // By default every node can be copied or moved; subclasses return 0 to forbid a drag.
    return DnDConstants.ACTION_COPY_OR_MOVE;
  }

  /**
   * @param paths The transferred paths.
   * @return The transferred nodes: the last component of each path.
   */
  protected Object[] getTransferData(TreePath[] paths) {
    // The result matches the paths by index, so for paths [root, a] and [root, b] it holds a and
    // b.
    Object[] data = new Object[paths.length];
    for (int i = 0; i < paths.length; i++) {
      data[i] = paths[i].getLastPathComponent();
    }
    return data;
  }

  /**
   * @param object The node.
   * @return The name shown for the node.
   */
  protected String getNodeName(Object object) {
    return String.valueOf(object);
  }

  @Override
  public String convertValueToText(Object value, boolean selected, boolean expanded,
      boolean leaf, int row, boolean hasFocus) {
    // A null value shows as empty text, so getNodeName is never called with null from here.
    return value != null ? getNodeName(value) : "";
  }

  /**
   * @return What is told when a node image changes, <code>null</code> for nothing.
   */
  protected ImageChangeDispatcher getTreeContext() {
    return null;
  }

  /**
   * @param path A node path.
   * @param offset 0 for inside the node, otherwise before or after it.
   * @return The place of the node; a leaf is a place inside only with offset 0.
   */
  public TreeNodeInfo getNodeInfo(TreePath path, int offset) {
    if (path == null) {
      return null;
    }
    // A node that is not a leaf is always a place inside; a leaf is one only with offset 0, so a
    // leaf with offset 1 gives false and a folder with offset -1 gives true.
    boolean asChild = offset == 0 || !getModel().isLeaf(path.getLastPathComponent());
    return new TreeNodeInfo(path, asChild);
  }

  /**
   * Allows the next in-place edit of a node; the permission ends with that edit.
   *
   * @param enable <code>true</code> to allow editing.
   */
  public void setEnableCellEditing(boolean enable) {
    // true allows only the next edit, because the listener sets the flag back to false when that
    // edit stops or is cancelled.
    this.cellEditingEnabled = enable;
  }

  @Override
  public boolean isPathEditable(TreePath path) {
    // Both conditions must hold, so the superclass rules still apply while editing is allowed.
    return cellEditingEnabled && super.isPathEditable(path);
  }

  @Override
  public void setCellEditor(TreeCellEditor cellEditor) {
    // The listener is moved from the old editor to the new one, so an edit ending in an editor no
    // longer used cannot reset the flag.
    TreeCellEditor old = getCellEditor();
    if (old != null) {
      old.removeCellEditorListener(editingEnd);
    }
    super.setCellEditor(cellEditor);
    if (cellEditor != null) {
      cellEditor.addCellEditorListener(editingEnd);
    }
  }
}
