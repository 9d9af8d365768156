/*
 * Defines the Output preferences page, with a translated title and the key
 * key.xslt.output.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Output".
 */
public class XsltOutputPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XsltOutputPage() {
    super(translator.getString("Output"), "key.xslt.output.option.pane");
  }
}
