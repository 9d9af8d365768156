/*
 * Defines the XSLT node of the preferences tree, with a translated title and the key
 * key.xslt.option.pane.group.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "XSLT".
 */
public class XsltGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XsltGroup() {
    super(translator.getString("XSLT"), "key.xslt.option.pane.group");
  }
}
