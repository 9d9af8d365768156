/*
 * Declares the Edit modes group node under its translated title and fixed key in the preferences
 * tree.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Edit modes".
 */
public class EditModesGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public EditModesGroup() {
    super(translator.getString("Edit_modes"), "key.edit.modes.option.pane");
  }
}
