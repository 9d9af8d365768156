/*
 * Finds the deepest common ancestor of tree paths by climbing up from the first path.
 */
package ro.dalvetec.ui.tree.state;

import javax.swing.tree.TreePath;

/**
 * Tree path helpers.
 */
public final class TreePathUtil {

  private TreePathUtil() {
  }

  /**
   * Finds the deepest path that is an ancestor of (or equal to) all the given paths.
   *
   * @param paths The paths.
   * @return The common ancestor, <code>null</code> for no paths or paths with different roots.
   */
  public static TreePath findCommonAncestor(TreePath[] paths) {
    if (paths == null || paths.length == 0) {
      return null;
    }
    TreePath common = paths[0];
    for (int i = 1; i < paths.length && common != null; i++) {
      // Climbs from the current candidate until it is an ancestor of, or equal to, the next path.
      // Example: /a/b/c then /a/b/d gives /a/b. Paths with different roots climb past the root to
      // null.
      while (common != null && !common.isDescendant(paths[i])) {
        common = common.getParentPath();
      }
    }
    return common;
  }
}
