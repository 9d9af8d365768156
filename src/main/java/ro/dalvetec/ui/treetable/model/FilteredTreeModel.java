/*
 * setFilter normalizes the text, then one post-order walk (collect) fills two sets. matches holds
 * the nodes whose own cell text contains the filter, and accepted holds those matches plus all
 * their ancestors up to the root. isAccepted and getChildren hide every node outside accepted, and
 * getFirstMatch walks in tree order to the first match. The sets are filled only by setFilter, so
 * later changes to the tree are not seen until setFilter runs again; with no filter, every node is
 * accepted.
 */
package ro.dalvetec.ui.treetable.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A tree table model seen through a filter: a node is kept when one of its cells holds the filter
 * text (ignoring case), or when one of its descendants is kept.
 */
public class FilteredTreeModel {

  /** The model. */
  private final TreeTableModel model;
  /** Gives the cell values. */
  private final ValueProvider valueProvider;
  /** The title of the view. */
  private final String title;
  /** The filter, lower case, <code>null</code> or empty for none. */
  private String filter;
  /** The nodes that match the filter themselves. */
  private final Set<TreeTableNode> matches = new HashSet<TreeTableNode>();
  /** The nodes kept (matches and their ancestors). */
  private final Set<TreeTableNode> accepted = new HashSet<TreeTableNode>();

  /**
   * Constructor.
   *
   * @param model The model.
   * @param valueProvider Gives the cell values.
   * @param title The title of the view.
   */
  public FilteredTreeModel(TreeTableModel model, ValueProvider valueProvider, String title) {
    this.model = model;
    this.valueProvider = valueProvider;
    this.title = title;
  }

  /**
   * @param text The filter text, <code>null</code> or empty for none.
   */
  public void setFilter(String text) {
    // The filter is trimmed and lower-cased once here, so matchesFilter only has to lower-case the
    // cell text; "  Foo " becomes "foo".
    String f = text != null ? text.trim().toLowerCase() : null;
    this.filter = f;
    // Both sets are cleared before the walk, so a null or empty filter leaves them empty rather
    // than holding results from an earlier filter.
    matches.clear();
    accepted.clear();
    if (f != null && !f.isEmpty()) {
      collect(model.getRoot());
    }
    // The hook gets the raw text, not the normalized one.
    filterChanged(text);
  }

  /**
   * Called after the filter changed.
   *
   * @param text The filter text.
   */
  protected void filterChanged(String text) {
    // Nothing by default.
  }

  /**
   * @return <code>true</code> when the node or a descendant matches.
   */
  private boolean collect(TreeTableNode node) {
    boolean keep = false;
    for (int i = 0; i < node.getChildCount(); i++) {
      // Every child is visited, since |= does not stop early, so each matching descendant is
      // recorded even after the first one is found.
      keep |= collect(node.getChildAt(i));
    }
    // The root is never a match itself, but it enters accepted whenever anything below it matches.
    if (node != model.getRoot() && matchesFilter(node)) {
      matches.add(node);
      keep = true;
    }
    if (keep) {
      accepted.add(node);
    }
    return keep;
  }

  /**
   * @return <code>true</code> when a cell of the node holds the filter.
   */
  private boolean matchesFilter(TreeTableNode node) {
    // Math.max(1, ...) makes sure column 0 is tested even when the model reports no columns.
    for (int c = 0; c < Math.max(1, model.getColumnCount()); c++) {
      // The joined texts are searched, not the descriptions; with cell texts "my" and "node", the
      // filter "y n" matches because the joined string is "my node".
      String text = CellValues.toText(valueProvider.getValues(node, c, false));
      if (text.toLowerCase().contains(filter)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return <code>true</code> when a filter is set.
   */
  private boolean isFiltering() {
    return filter != null && !filter.isEmpty();
  }

  /**
   * @return <code>true</code> when no filter is set or some node matches it.
   */
  public boolean hasMatches() {
    // When a filter is set but nothing matches, this returns false, so callers can tell an empty
    // result from having no filter.
    return !isFiltering() || !matches.isEmpty();
  }

  /**
   * @param node A node.
   * @return <code>true</code> when the node is kept by the filter.
   */
  public boolean isAccepted(TreeTableNode node) {
    // With no filter the sets are not consulted and every node passes.
    return !isFiltering() || accepted.contains(node);
  }

  /**
   * @return The first matching node in tree order, <code>null</code> for none or no filter.
   */
  public TreeTableNode getFirstMatch() {
    return isFiltering() ? firstMatch(model.getRoot()) : null;
  }

  /**
   * @return The first match in the subtree, in tree order.
   */
  private TreeTableNode firstMatch(TreeTableNode node) {
    // The walk is pre-order: a node is checked before its children, so a matching parent comes
    // before its matching descendants.
    if (matches.contains(node)) {
      return node;
    }
    for (int i = 0; i < node.getChildCount(); i++) {
      TreeTableNode m = firstMatch(node.getChildAt(i));
      if (m != null) {
        return m;
      }
    }
    return null;
  }

  /**
   * @return The root.
   */
  public TreeTableNode getRoot() {
    return model.getRoot();
  }

  /**
   * @param parent A node.
   * @return The children kept by the filter.
   */
  public List<TreeTableNode> getChildren(Object parent) {
    List<TreeTableNode> result = new ArrayList<TreeTableNode>();
    // Anything that is not a TreeTableNode, null included, yields an empty list.
    if (parent instanceof TreeTableNode) {
      TreeTableNode p = (TreeTableNode) parent;
      for (int i = 0; i < p.getChildCount(); i++) {
        if (isAccepted(p.getChildAt(i))) {
          result.add(p.getChildAt(i));
        }
      }
    }
    return result;
  }

  /**
   * @param parent A node.
   * @return The number of children kept by the filter.
   */
  public int getChildCount(Object parent) {
    // The whole filtered list is built just to count it, so each call walks all children of the
    // parent.
    return getChildren(parent).size();
  }

  /**
   * @return The model.
   */
  public TreeTableModel getModel() {
    return model;
  }

  /**
   * @return The title of the view.
   */
  public String getTitle() {
    return title;
  }
}
