/*
 * Returns a sorted copy of a tree's selected paths in row order, leaving the tree's own array as
 * it was.
 */
package ro.dalvetec.ui.tree;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Tree helpers.
 */
public final class TreeUtil {

  private TreeUtil() {
  }

  /**
   * @param tree A tree.
   * @return Its selected paths, in the order of their rows; <code>null</code> when nothing is
   *         selected.
   */
  public static TreePath[] getSelectedPaths(JTree tree) {
    TreePath[] paths = tree.getSelectionPaths();
    if (paths != null) {
      paths = paths.clone();
      // A path under a collapsed node has row -1, so it sorts before every visible one.
      Arrays.sort(paths, Comparator.comparingInt(tree::getRowForPath));
    }
    return paths;
  }
}
