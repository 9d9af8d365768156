/*
 * Declares the Content page node, titled like ContentGroup and told apart from it only by its key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Content".
 */
public class ContentPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ContentPage() {
    super(translator.getString("Content"), "key.grid.content.option.pane");
  }
}
