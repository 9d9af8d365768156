/*
 * Defines the Format preferences page, with a translated title and the key
 * key.xslt.format.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Format".
 */
public class XsltFormatPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XsltFormatPage() {
    super(translator.getString("Format"), "key.xslt.format.option.pane");
  }
}
