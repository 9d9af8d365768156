package ro.dalvetec.ui.tree;

import javax.swing.tree.TreePath;

import ro.dalvetec.find.criteria.FindCriteria;

/**
 * Tells which nodes of a tree match what the user looks for.
 */
public interface TreePathMatcher {

  /**
   * @param path The path of a node.
   * @param findCriteria What the user looks for.
   *
   * @return <code>true</code> if the node matches.
   */
  boolean matches(TreePath path, FindCriteria findCriteria);
}
