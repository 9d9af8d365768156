/*
 * Declares the Icons preferences page as an options tree node with a translated title and a fixed
 * key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Icons".
 */
public class ContentIconsPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ContentIconsPage() {
    super(translator.getString("Icons"), "key.grid.icons.option.pane");
  }
}
