/*
 * Defines the Code preferences page, with a translated title and the key
 * key.templates.code.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Code".
 */
public class TemplatesCodePage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public TemplatesCodePage() {
    super(translator.getString("Code"), "key.templates.code.option.pane");
  }
}
