/*
 * Options-tree page with the same translated "Author" label as its group but a separate key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Author".
 */
public class AuthorPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public AuthorPage() {
    super(translator.getString("Author"), "key.author.option.pane");
  }
}
