/*
 * Holds the enumeration of expanded paths taken from a tree, so the expansion can be applied to
 * the tree again later.
 */
package ro.dalvetec.ui.tree.state;

import java.util.Enumeration;

import javax.swing.tree.TreePath;

/**
 * The expanded paths of a Swing tree, as <code>JTree.getExpandedDescendants</code> gave them.
 */
public class TreeExpansionSnapshot implements TreeExpansionState {

  /**
   * The expanded paths, <code>null</code> when nothing was expanded.
   */
  public final Enumeration<TreePath> expandedPaths;

  /**
   * @param expandedPaths The expanded paths, may be <code>null</code>.
   */
  public TreeExpansionSnapshot(Enumeration<TreePath> expandedPaths) {
    // The enumeration is kept as given, and an enumeration can be walked only once.
    this.expandedPaths = expandedPaths;
  }
}
