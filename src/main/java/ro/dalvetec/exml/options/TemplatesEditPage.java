/*
 * Defines the Edit preferences page, with a translated title and the key
 * key.templates.edit.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Edit".
 */
public class TemplatesEditPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public TemplatesEditPage() {
    super(translator.getString("Edit"), "key.templates.edit.option.pane");
  }
}
