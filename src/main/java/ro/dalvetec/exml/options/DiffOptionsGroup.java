/*
 * Declares the Options group node under its translated title and fixed key in the preferences
 * tree.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Options".
 */
public class DiffOptionsGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public DiffOptionsGroup() {
    super(translator.getString("Options"), "key.diff.option.pane.group");
  }
}
