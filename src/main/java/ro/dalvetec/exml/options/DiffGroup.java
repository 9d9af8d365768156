/*
 * Declares the Diff group node; its translated title and key place it in the preferences tree.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Diff".
 */
public class DiffGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public DiffGroup() {
    super(translator.getString("Diff"), "key.editor.diff.option.pane.group");
  }
}
