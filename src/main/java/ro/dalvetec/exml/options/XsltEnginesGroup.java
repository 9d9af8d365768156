/*
 * Defines the XSLT engines node of the preferences tree, with a translated title and the key
 * key.xslt.engines.option.pane.group.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "XSLT engines".
 */
public class XsltEnginesGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XsltEnginesGroup() {
    super(translator.getString("XSLT_engines"), "key.xslt.engines.option.pane.group");
  }
}
