/*
 * Declares the Grid group node under its translated title and fixed key in the preferences tree.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Grid".
 */
public class GridGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public GridGroup() {
    super(translator.getString("Grid"), "key.grid.option.pane.group");
  }
}
