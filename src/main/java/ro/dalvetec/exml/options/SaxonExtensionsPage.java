/*
 * Defines the Saxon extensions preferences page, with a translated title and the key
 * key.saxon.extensions.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Saxon extensions".
 */
public class SaxonExtensionsPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public SaxonExtensionsPage() {
    super(translator.getString("Saxon_extensions"), "key.saxon.extensions.option.pane");
  }
}
