/*
 * Options-tree page labelled with the translated "AutoCorrect" string and a fixed key. It accepts
 * an untyped values object through setValues and stores it without copying.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "AutoCorrect".
 */
public class AutoCorrectPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public AutoCorrectPage() {
    super(translator.getString("AutoCorrect"), "key.author.auto.correct.option.pane");
  }

  /**
   * The values shared with the grammar check group.
   */
  private Object values;

  /**
   * @param values The values shared with the grammar check group.
   */
  public void setValues(Object values) {
    this.values = values;
  }
}
