/*
 * Declares a Diff page node; DiffPage has the same title, so the key tells them apart.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Diff".
 */
public class DiffOptionsPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public DiffOptionsPage() {
    super(translator.getString("Diff"), "key.diff.option.pane");
  }
}
