package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Open Save".
 */
public class UiUtil extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public UiUtil() {
    super(translator.getString("Open_Save"), "key.open.save.option.pane");
  }
}
