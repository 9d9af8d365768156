/*
 * Defines the Document templates preferences page, with a translated title and the key
 * key.document.templates.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Document templates".
 */
public class TemplatesFilePage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public TemplatesFilePage() {
    super(translator.getString("Document_templates"), "key.document.templates.option.pane");
  }
}
