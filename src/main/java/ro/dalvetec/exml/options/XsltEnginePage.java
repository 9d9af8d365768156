/*
 * Defines the Custom engines preferences page, with a translated title and the key
 * key.xslt.custom.engines.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Custom engines".
 */
public class XsltEnginePage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XsltEnginePage() {
    super(translator.getString("Custom_engines"), "key.xslt.custom.engines.option.pane");
  }
}
