/*
 * Defines the Transformation preferences page, with a translated title and the key
 * key.xslt.transform.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Transformation".
 */
public class XsltTransformPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XsltTransformPage() {
    super(translator.getString("Transformation"), "key.xslt.transform.option.pane");
  }
}
