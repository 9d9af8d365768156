/*
 * Defines the Links preferences page, with a translated title and the key
 * key.templates.links.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Links".
 */
public class TemplatesLinkPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public TemplatesLinkPage() {
    super(translator.getString("Links"), "key.templates.links.option.pane");
  }
}
