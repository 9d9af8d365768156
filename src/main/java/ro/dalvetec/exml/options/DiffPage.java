/*
 * Declares a Diff page node; DiffOptionsPage shares the title, and only the key differs.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Diff".
 */
public class DiffPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public DiffPage() {
    super(translator.getString("Diff"), "key.editor.diff.option.pane");
  }
}
