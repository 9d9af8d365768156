/*
 * Defines the Templates preferences page, with a translated title and the key
 * key.templates.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Templates".
 */
public class TemplatesPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public TemplatesPage() {
    super(translator.getString("Templates"), "key.templates.option.pane");
  }
}
