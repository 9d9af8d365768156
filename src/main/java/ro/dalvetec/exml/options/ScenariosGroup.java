/*
 * Defines the Scenarios node of the preferences tree, with a translated title and the key
 * key.scenarios.option.pane.group.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Scenarios".
 */
public class ScenariosGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ScenariosGroup() {
    super(translator.getString("Scenarios"), "key.scenarios.option.pane.group");
  }
}
