/*
 * Declares the Fonts group node under its translated title and fixed key in the preferences tree.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Fonts".
 */
public class FontsGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public FontsGroup() {
    super(translator.getString("Fonts"), "key.fonts.option.pane");
  }
}
