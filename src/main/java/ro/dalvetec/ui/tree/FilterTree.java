/*
 * Wraps another tree model and, while a filter is set, shows only the nodes whose path the matcher
 * accepts, with their ancestors and optionally everything under each match. Every change event
 * from the wrapped model, and every new filter text, rebuilds a map from each node to its visible
 * children in one depth-first walk, then fires a whole-tree structure change. The child methods
 * read that map, or pass straight to the wrapped model when the filter is empty. The root is
 * always the wrapped model's root.
 */
package ro.dalvetec.ui.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import ro.dalvetec.find.criteria.FindCriteria;

/**
 * A tree model that shows the nodes of another one that match a filter, with the nodes above
 * them. An empty filter shows every node.
 */
public class FilterTree extends AbstractTreeModel implements SearchResultTreeModel {

  /**
   * The model filtered.
   */
  private final TreeModel model;

  /**
   * Tells which nodes match.
   */
  private final TreePathMatcher matcher;

  /**
   * <code>true</code> to show all the nodes under a matching node.
   */
  private final boolean showDescendantsOfMatches;

  /**
   * <code>true</code> to tell upper from lower case.
   */
  private final boolean caseSensitive;

  /**
   * The current filter.
   */
  private FindCriteria criteria;

  /**
   * The children shown for each node that has some, <code>null</code> when nothing is filtered.
   */
  private Map<Object, List<Object>> shownChildren;

  /**
   * @param model The model to filter.
   * @param matcher Tells which nodes match.
   * @param showDescendantsOfMatches <code>true</code> to show all the nodes under a matching node.
   * @param ignoreCase <code>true</code> to match without regard to case.
   */
  public FilterTree(TreeModel model, TreePathMatcher matcher, boolean showDescendantsOfMatches,
      boolean ignoreCase) {
    this.model = model;
    this.matcher = matcher;
    this.showDescendantsOfMatches = showDescendantsOfMatches;
    // Stored inverted because FindCriteria takes a case-sensitivity flag.
    this.caseSensitive = !ignoreCase;
    // Starts with an empty filter, so every node is shown until setFilter is called.
    this.criteria = new FindCriteria("", caseSensitive);
    // Any change to the wrapped model, however small, rebuilds the whole filter and tells this
    // model's listeners the whole structure changed.
    model.addTreeModelListener(new TreeModelListener() {
      @Override
      public void treeNodesChanged(TreeModelEvent e) {
        refilter();
      }

      @Override
      public void treeNodesInserted(TreeModelEvent e) {
        refilter();
      }

      @Override
      public void treeNodesRemoved(TreeModelEvent e) {
        refilter();
      }

      @Override
      public void treeStructureChanged(TreeModelEvent e) {
        refilter();
      }
    });
  }

  /**
   * Shows the nodes that match a text.
   *
   * @param filter The text, may hold wildcards; empty or <code>null</code> shows every node.
   */
  public void setFilter(String filter) {
    criteria = new FindCriteria(filter, caseSensitive);
    refilter();
  }

  /**
   * @return The text the nodes are filtered by.
   */
  public String getFilter() {
    return criteria.getText();
  }

  /**
   * Computes again the nodes shown and tells the listeners.
   */
  private void refilter() {
    // With an empty filter the map is dropped, and the child methods pass straight to the wrapped
    // model.
    if (criteria.isEmpty()) {
      shownChildren = null;
    } else {
      // An identity map, so nodes that are equal but are distinct objects keep separate child
      // lists.
      shownChildren = new IdentityHashMap<>();
      Object root = model.getRoot();
      if (root != null) {
        // The root is never tested against the filter; it stays shown even when nothing under it
        // matches.
        collect(new TreePath(root));
      }
    }
    fireStructureChanged();
  }

  /**
   * Keeps the children of a node that match or hold matches.
   *
   * @return <code>true</code> if some node under the path matches.
   */
  private boolean collect(TreePath path) {
    Object node = path.getLastPathComponent();
    List<Object> kept = new ArrayList<>();
    int count = model.getChildCount(node);
    for (int i = 0; i < count; i++) {
      Object child = model.getChild(node, i);
      TreePath childPath = path.pathByAddingChild(child);
      // Each child is tested with its full path, so a matcher can take its ancestors into account.
      if (matcher.matches(childPath, criteria)) {
        kept.add(child);
        // With showDescendantsOfMatches, a match keeps its whole subtree. Otherwise its children
        // are filtered too, so a matching node may show with no children.
        if (showDescendantsOfMatches) {
          keepAll(child);
        } else {
          collect(childPath);
        }
      } else if (collect(childPath)) {
        kept.add(child);
      }
    }
    // A node with no visible child gets no entry in the map, and children() then gives it an empty
    // list.
    if (!kept.isEmpty()) {
      shownChildren.put(node, kept);
    }
    return !kept.isEmpty();
  }

  /**
   * Keeps all the nodes under a node.
   */
  private void keepAll(Object node) {
    int count = model.getChildCount(node);
    if (count > 0) {
      List<Object> kept = new ArrayList<>(count);
      for (int i = 0; i < count; i++) {
        Object child = model.getChild(node, i);
        kept.add(child);
        keepAll(child);
      }
      // As in collect, only nodes that have children get an entry.
      shownChildren.put(node, kept);
    }
  }

  /**
   * @return The children shown for a node.
   */
  private List<Object> children(Object parent) {
    // A node missing from the map, such as one filtered out or one with no visible children, shows
    // no children.
    List<Object> kept = shownChildren.get(parent);
    return kept != null ? kept : Collections.emptyList();
  }

  @Override
  public Object getRoot() {
    return model.getRoot();
  }

  @Override
  public Object getChild(Object parent, int index) {
    return shownChildren == null ? model.getChild(parent, index) : children(parent).get(index);
  }

  @Override
  public int getChildCount(Object parent) {
    return shownChildren == null ? model.getChildCount(parent) : children(parent).size();
  }

  @Override
  public boolean isLeaf(Object node) {
    // Leaf status comes from the wrapped model, not from the visible children, so a shown node
    // whose children were all filtered out is still not a leaf.
    return model.isLeaf(node);
  }

  @Override
  public int getIndexOfChild(Object parent, Object child) {
    // indexOf uses equals, so among equal children it returns the first position.
    return shownChildren == null ? model.getIndexOfChild(parent, child) : children(parent).indexOf(child);
  }

  @Override
  public boolean isEmpty() {
    Object root = getRoot();
    // Also true when a filter matches nothing: the root then has no map entry and so no children,
    // though the root itself remains.
    return root == null || getChildCount(root) == 0;
  }
}
