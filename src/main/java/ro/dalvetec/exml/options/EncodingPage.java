/*
 * Declares the Encoding preferences page as an options tree node with a translated title and a
 * fixed key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Encoding".
 */
public class EncodingPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public EncodingPage() {
    super(translator.getString("Encoding"), "key.encoding.option.pane");
  }
}
