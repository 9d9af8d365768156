/*
 * Options-tree group node for the appearance pages. Its label is the translated "Appearance"
 * string, it passes a fixed key to OptionsTreeNode, and it holds the change handler given at
 * construction so its pages can fetch it later.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsChangeHandler;
import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Appearance".
 */
public class AppearanceGroup extends OptionsTreeNode {
  /**
   * Told when the pages change options other pages show.
   */
  private final OptionsChangeHandler changeHandler;

  /**
   * Constructor.
   *
   * @param changeHandler Told when the pages change options other pages show.
   */
  public AppearanceGroup(OptionsChangeHandler changeHandler) {
    super(translator.getString("Appearance"), "key.diff.appearance.option.pane.group");
    this.changeHandler = changeHandler;
  }

  /**
   * @return Told when the pages change options other pages show.
   */
  public OptionsChangeHandler getChangeHandler() {
    return changeHandler;
  }
}
