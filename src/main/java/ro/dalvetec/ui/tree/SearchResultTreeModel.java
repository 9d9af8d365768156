package ro.dalvetec.ui.tree;

/**
 * A tree model that shows what a search found.
 */
public interface SearchResultTreeModel {

  /**
   * @return <code>true</code> if nothing was found: the root shows no children.
   */
  boolean isEmpty();
}
