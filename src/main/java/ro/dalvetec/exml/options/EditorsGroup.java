/*
 * Declares the Editors group node; EditorsPage shares the title, and only the key differs.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Editors".
 */
public class EditorsGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public EditorsGroup() {
    super(translator.getString("Editors"), "key.editors.option.pane.group");
  }
}
