/*
 * Defines the Lists preferences page, with a translated title and the key
 * key.templates.lists.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Lists".
 */
public class TemplatesListPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public TemplatesListPage() {
    super(translator.getString("Lists"), "key.templates.lists.option.pane");
  }
}
