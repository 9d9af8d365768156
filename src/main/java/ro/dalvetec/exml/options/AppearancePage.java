/*
 * Options-tree page whose label is supplied by the caller, not translated here, with a fixed key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Appearance".
 */
public class AppearancePage extends OptionsTreeNode {
  /**
   * Constructor.
   *
   * @param name The name shown in the tree.
   */
  public AppearancePage(String name) {
    super(name, "key.diff.colors.option.pane");
  }
}
