package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Encoding".
 */
public class ReaderHolder extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ReaderHolder() {
    super(translator.getString("Encoding"), "key.encoding.option.pane");
  }
}
