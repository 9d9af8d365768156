/*
 * Declares the Search preferences page as an options tree node with a translated title and a fixed
 * key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Search".
 */
public class ContentSearchPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ContentSearchPage() {
    super(translator.getString("Search"), "key.grid.search.option.pane");
  }
}
