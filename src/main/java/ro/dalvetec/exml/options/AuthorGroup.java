/*
 * Options-tree group node labelled with the translated "Author" string and its own group key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Author".
 */
public class AuthorGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public AuthorGroup() {
    super(translator.getString("Author"), "key.author.option.pane.group");
  }
}
