/*
 * Declares a Format page node; ContentFormatPage shows the same title under another key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Format".
 */
public class FormatPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public FormatPage() {
    super(translator.getString("Format"), "key.format.option.pane");
  }
}
