/*
 * Defines the XSLT processor node of the preferences tree, with a translated title and the key
 * key.xslt.processor.option.pane.group.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "XSLT processor".
 */
public class XsltProcessorGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XsltProcessorGroup() {
    super(translator.getString("XSLT_processor"), "key.xslt.processor.option.pane.group");
  }
}
