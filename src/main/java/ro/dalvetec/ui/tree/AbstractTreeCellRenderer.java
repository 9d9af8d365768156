/*
 * Base for tree renderers built as a panel of several components. On each call the subclass fills
 * its components for the node; the base then paints the panel in the tree's selection or text
 * colours, follows the tree's orientation and sets the accessible name from the subclass's text.
 * The same panel is returned for every node, so the subclass has to reset each of its components
 * on every call.
 */
package ro.dalvetec.ui.tree;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * The base of the tree renderers made of several components: the subclass fills its components
 * for each node, the base paints the selection and gives the accessible name.
 */
public abstract class AbstractTreeCellRenderer extends JPanel implements TreeCellRenderer {

  /**
   * Constructor.
   */
  public AbstractTreeCellRenderer() {
    // Opaque, so the per-node background set below is actually painted.
    setOpaque(true);
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
      boolean leaf, int row, boolean hasFocus) {
    // The subclass runs first, so the colours set next override any it put on the panel, and
    // getDisplayedText reports the text of this node.
    updateRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
    setBackground(UIManager.getColor(selected ? "Tree.selectionBackground" : "Tree.textBackground"));
    setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
    setComponentOrientation(tree.getComponentOrientation());
    getAccessibleContext().setAccessibleName(getDisplayedText());
    return this;
  }

  /**
   * Fills the components for a node.
   *
   * @param tree The tree.
   * @param value The node.
   * @param sel <code>true</code> if the node is selected.
   * @param expanded <code>true</code> if the node is expanded.
   * @param leaf <code>true</code> for a leaf.
   * @param row The row.
   * @param hasFocus <code>true</code> if the node has the focus.
   */
  protected abstract void updateRenderer(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
      int row, boolean hasFocus);

  /**
   * @return The text shown for the node, for the accessibility tools.
   */
  protected abstract String getDisplayedText();
}
