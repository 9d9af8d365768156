package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Format".
 */
public class NamedThread extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public NamedThread() {
    super(translator.getString("Format"), "key.format.option.pane");
  }
}
