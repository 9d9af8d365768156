/*
 * Declares the Layout preferences page as an options tree node with a translated title and a fixed
 * key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Layout".
 */
public class ContentLayoutPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ContentLayoutPage() {
    super(translator.getString("Layout"), "key.grid.layout.option.pane");
  }
}
