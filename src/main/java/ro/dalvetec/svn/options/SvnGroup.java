/*
 * Defines the options tree node for the SVN preferences group, titled with the translated "SVN"
 * text and keyed by its own group key.
 */
package ro.dalvetec.svn.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "SVN".
 */
public class SvnGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public SvnGroup() {
    super(translator.getString("SVN"), "key.svn.option.pane.group");
  }
}
