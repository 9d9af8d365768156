/*
 * Defines the Transformation node of the preferences tree, with a translated title and the key
 * key.xslt.transform.option.pane.group.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Transformation".
 */
public class XsltTransformGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XsltTransformGroup() {
    super(translator.getString("Transformation"), "key.xslt.transform.option.pane.group");
  }
}
