/*
 * Declares a Format preferences page node; FormatPage shows the same title under a different key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Format".
 */
public class ContentFormatPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ContentFormatPage() {
    super(translator.getString("Format"), "key.grid.format.option.pane");
  }
}
