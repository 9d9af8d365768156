/*
 * Declares the Content completion group node; CompletionPage has the same title, and only the key
 * tells them apart.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Content completion".
 */
public class CompletionGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public CompletionGroup() {
    super(translator.getString("Content_completion"), "key.content.completion.option.pane.group");
  }
}
