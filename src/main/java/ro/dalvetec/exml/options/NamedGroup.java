/*
 * Builds a preferences group node whose shown name and key both come from the caller, with no
 * translation applied.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * A group of preferences pages named by its caller.
 */
public class NamedGroup extends OptionsTreeNode {
  /**
   * Constructor.
   *
   * @param name The name shown in the tree.
   * @param key The key of the group.
   */
  public NamedGroup(String name, String key) {
    super(name, key);
  }
}
