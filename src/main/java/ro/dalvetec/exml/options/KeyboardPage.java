/*
 * Declares the Keyboard page node; KeyboardGroup has the same title, and only the key differs.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Keyboard".
 */
public class KeyboardPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public KeyboardPage() {
    super(translator.getString("Keyboard"), "key.keyboard.option.pane");
  }
}
