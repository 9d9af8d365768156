/*
 * Options-tree group node for the grammar-check pages, labelled with the translated
 * "Grammar_check" string and a group key. It also offers an untyped values object for reading.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Grammar check".
 */
public class AutoCorrectGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public AutoCorrectGroup() {
    super(translator.getString("Grammar_check"), "key.grammar.check.option.pane.group");
  }

  /**
   * The values shared with the AutoCorrect page.
   */
  private Object values;

  /**
   * @return The values shared with the AutoCorrect page, may be <code>null</code>.
   */
  public Object getValues() {
    return values;
  }
}
