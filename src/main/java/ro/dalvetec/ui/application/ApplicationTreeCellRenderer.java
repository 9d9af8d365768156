/*
 * Tree renderer that pads cells with the shared cell border and picks the selection background per
 * cell: the inactive colour when the tree lacks focus, the normal one otherwise.
 */
package ro.dalvetec.ui.application;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The tree cell renderer of the application: cells have a small padding, and a selected cell
 * of a tree without focus is drawn with the inactive selection colour.
 */
public class ApplicationTreeCellRenderer extends DefaultTreeCellRenderer {

  /**
   * Constructor.
   */
  public ApplicationTreeCellRenderer() {
    setBorder(BorderUtil.getCellBorder());
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
      boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // The superclass sets text, icon and colours first. The selection colour chosen afterwards
    // still applies, because painting reads it later.
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    if (sel && !tree.hasFocus()) {
      java.awt.Color inactive = javax.swing.UIManager.getColor("Tree.selectionInactiveBackground");
      // If the look and feel defines no inactive colour, the colour already set stays.
      if (inactive != null) {
        setBackgroundSelectionColor(inactive);
      }
    } else {
      // Reset for every other cell, because one renderer instance draws all cells and would
      // otherwise keep the inactive colour.
      setBackgroundSelectionColor(javax.swing.UIManager.getColor("Tree.selectionBackground"));
    }
    return this;
  }
}
