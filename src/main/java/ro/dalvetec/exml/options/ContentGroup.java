/*
 * Declares the Content group node; ContentPage carries the same translated title, so only the key
 * tells them apart.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Content".
 */
public class ContentGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ContentGroup() {
    super(translator.getString("Content"), "key.grid.content.option.pane.group");
  }
}
