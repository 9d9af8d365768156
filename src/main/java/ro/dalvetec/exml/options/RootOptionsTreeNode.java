/*
 * Builds the tree root from one name used as both title and key, and marks it as a group, so the
 * dialog shows no page for it.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The root of the preferences tree: a group holding the top pages.
 */
public class RootOptionsTreeNode extends OptionsTreeNode {
  /**
   * Constructor.
   *
   * @param name The name of the root.
   */
  public RootOptionsTreeNode(String name) {
    super(name, name);
    setGroup();
  }
}
