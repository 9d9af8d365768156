/*
 * Defines the Tooltips preferences page, with a translated title and the key
 * key.tooltips.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Tooltips".
 */
public class TooltipPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public TooltipPage() {
    super(translator.getString("Tooltips"), "key.tooltips.option.pane");
  }
}
