/*
 * Renders tree nodes with the default text, swapping in a per-node icon from the overridable
 * getNodeIcon and giving File nodes their absolute path as tooltip. A directory gets the
 * closed-folder icon; any other file gets its system icon if it exists, otherwise the leaf icon.
 * The same logic also builds a ZipTreeNode of text and icon, and measures the preferred size of a
 * node outside painting.
 */
package ro.dalvetec.ui.tree;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultTreeCellRenderer;

import ro.dalvetec.exml.zip.ZipTreeNode;

/**
 * Renders the nodes of a tree: the text the tree gives for the node, the icon of
 * {@link #getNodeIcon(JTree, Object, boolean)} and, for files, the path as tool tip.
 */
public class BaseTreeCellRenderer extends DefaultTreeCellRenderer {

  /**
   * The size a node takes when rendered.
   */
  public static class BaseTreeCellRendererBounds {
    /** The width. */
    public final int width;
    /** The height. */
    public final int height;

    /**
     * @param width The width.
     * @param height The height.
     */
    public BaseTreeCellRendererBounds(int width, int height) {
      this.width = width;
      this.height = height;
    }
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
      boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // The superclass sets the text, colours and default icon first; a null from getNodeIcon keeps
    // that default.
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    Icon icon = value != null ? getNodeIcon(tree, value, sel) : null;
    if (icon != null) {
      setIcon(icon);
    }
    // Set on every call, so the reused renderer does not carry a file path from an earlier row
    // onto a node that is not a file.
    setToolTipText(value instanceof File ? ((File) value).getAbsolutePath() : null);
    return this;
  }

  /**
   * @param tree The tree.
   * @param value The node.
   * @param selected <code>true</code> if the node is selected.
   * @return The icon of the node: for a file the icon of {@link #getFileIcon}, otherwise
   *         <code>null</code> to keep the default one.
   */
  protected Icon getNodeIcon(JTree tree, Object value, boolean selected) {
    if (value instanceof File) {
      File file = (File) value;
      // isDirectory is false for a path that does not exist, so a missing folder is treated as a
      // file and gets the leaf icon.
      return getFileIcon(file, selected, file.isDirectory());
    }
    return null;
  }

  /**
   * @param file The file.
   * @param selected <code>true</code> if the node is selected.
   * @param folder <code>true</code> to show a folder icon.
   * @return The folder icon, the system icon of an existing file, or the leaf icon.
   */
  protected Icon getFileIcon(File file, boolean selected, boolean folder) {
    if (folder) {
      return getClosedIcon();
    }
    Icon icon = null;
    // A file that does not exist is not passed to the file system view and falls back to the leaf
    // icon.
    if (file != null && file.exists()) {
      icon = FileSystemView.getFileSystemView().getSystemIcon(file);
    }
    return icon != null ? icon : getLeafIcon();
  }

  /**
   * @param value The node.
   * @param tree The tree.
   * @return The text and the icon shown for the node.
   */
  public ZipTreeNode getTreeNode(Object value, JTree tree) {
    // The tree converts the value as unselected, collapsed, without focus and at row -1, so the
    // text matches what the tree shows for a plain node.
    String text = tree.convertValueToText(value, false, false, tree.getModel().isLeaf(value), -1, false);
    return new ZipTreeNode(text, getNodeIcon(tree, value, false));
  }

  /**
   * @param value The node.
   * @param tree The tree.
   * @return The size the node takes when rendered.
   */
  protected BaseTreeCellRendererBounds getRendererBounds(Object value, JTree tree) {
    // Renders the node as unselected and collapsed at row -1 only to read its preferred size. This
    // leaves the renderer set up for this node until the next render call.
    getTreeCellRendererComponent(tree, value, false, false, tree.getModel().isLeaf(value), -1, false);
    Dimension size = getPreferredSize();
    return new BaseTreeCellRendererBounds(size.width, size.height);
  }
}
