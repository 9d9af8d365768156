/*
 * Turns Swing tree paths into plain object arrays, each listing the nodes of one path from the
 * root down to its last node.
 */
package ro.dalvetec.ecss.dita.mapeditor.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Conversions of tree paths.
 */
public class TreePathUtil {

  private TreePathUtil() {
  }

  /**
   * @param paths Tree paths, may be <code>null</code>.
   * @return The path of each, as an array of its objects from the root; empty for none.
   */
  public static List<Object[]> toObjectPaths(TreePath[] paths) {
    // A null input array yields this empty list rather than null, so callers can always iterate
    // over the result.
    List<Object[]> result = new ArrayList<>();
    if (paths != null) {
      for (TreePath path : paths) {
        result.add(path.getPath());
      }
    }
    return result;
  }
}
