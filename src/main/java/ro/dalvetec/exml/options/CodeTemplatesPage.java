/*
 * Options-tree page labelled with the translated "Code_templates" string and a fixed key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Code templates".
 */
public class CodeTemplatesPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public CodeTemplatesPage() {
    super(translator.getString("Code_templates"), "key.code.templates.option.pane");
  }
}
