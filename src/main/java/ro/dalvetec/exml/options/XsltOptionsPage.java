/*
 * Defines the XSLT preferences page, with a translated title and the key key.xslt.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "XSLT".
 */
public class XsltOptionsPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XsltOptionsPage() {
    super(translator.getString("XSLT"), "key.xslt.option.pane");
  }
}
