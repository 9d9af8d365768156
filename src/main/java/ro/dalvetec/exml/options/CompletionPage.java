/*
 * Declares the Content completion page node; it shares its title with CompletionGroup, and the two
 * keys keep them apart.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Content completion".
 */
public class CompletionPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public CompletionPage() {
    super(translator.getString("Content_completion"), "key.content.completion.option.pane");
  }
}
