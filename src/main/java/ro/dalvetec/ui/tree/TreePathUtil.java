/*
 * Reduces a set of selected tree paths to those that do not lie under another path in the set,
 * keeping the given order and one copy of each repeated path.
 */
package ro.dalvetec.ui.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Tree path helpers for selections.
 */
public final class TreePathUtil {

  private TreePathUtil() {
  }

  /**
   * Drops the paths that lie under another path of the array.
   *
   * @param paths The paths, may be <code>null</code>.
   * @return The top paths, in the given order; <code>null</code> for <code>null</code>.
   */
  public static TreePath[] removeNestedPaths(TreePath[] paths) {
    if (paths == null) {
      return null;
    }
    List<TreePath> top = new ArrayList<TreePath>();
    for (int i = 0; i < paths.length; i++) {
      boolean nested = false;
      // isDescendant is also true for equal paths, which is why the j < i test is needed. Example:
      // [/a, /a/b, /a] gives [/a]; /a/b lies under /a, and the second /a loses to the first.
      for (int j = 0; j < paths.length && !nested; j++) {
        // A path repeated in the array is kept once, at its first place.
        nested = i != j && paths[j].isDescendant(paths[i]) && (!paths[j].equals(paths[i]) || j < i);
      }
      if (!nested) {
        top.add(paths[i]);
      }
    }
    return top.toArray(new TreePath[0]);
  }

  /**
   * @param tree The tree.
   * @return The selected paths that are not under another selected path, <code>null</code> when
   *         nothing is selected.
   */
  public static TreePath[] getTopSelectionPaths(JTree tree) {
    // JTree returns null when nothing is selected, and that null is passed through.
    return removeNestedPaths(tree.getSelectionPaths());
  }
}
