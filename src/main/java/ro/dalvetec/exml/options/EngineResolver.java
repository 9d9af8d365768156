package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Saxon".
 */
public class EngineResolver extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public EngineResolver() {
    super(translator.getString("Saxon"), "key.saxon.option.pane");
  }
}
