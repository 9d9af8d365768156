/*
 * Passes the translated "Cache" title and the "key.svn.cache.option.pane" string to the options
 * tree node.
 */
package ro.dalvetec.svn.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Cache".
 */
public class SvnCachePage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public SvnCachePage() {
    super(translator.getString("Cache"), "key.svn.cache.option.pane");
  }
}
