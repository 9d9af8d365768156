/*
 * Defines the Saxon extensions node of the preferences tree, with a translated title and the key
 * key.saxon.extensions.option.pane.group.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Saxon extensions".
 */
public class SaxonExtensionsGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public SaxonExtensionsGroup() {
    super(translator.getString("Saxon_extensions"), "key.saxon.extensions.option.pane.group");
  }
}
