/*
 * Declares the Behavior preferences page as an options tree node, titled from the translator and
 * keyed for lookup.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Behavior".
 */
public class EditorBehaviorPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public EditorBehaviorPage() {
    super(translator.getString("Behavior"), "key.editor.behavior.option.pane");
  }
}
