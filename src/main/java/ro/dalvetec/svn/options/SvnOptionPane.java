/*
 * Defines the SVN preferences page node, titled with the translated "SVN" text and keyed
 * separately from the group.
 */
package ro.dalvetec.svn.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "SVN".
 */
public class SvnOptionPane extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public SvnOptionPane() {
    super(translator.getString("SVN"), "key.svn.option.pane");
  }
}
