/*
 * Declares the Text preferences page as an options tree node with a translated title and a fixed
 * key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Text".
 */
public class EditorTextPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public EditorTextPage() {
    super(translator.getString("Text"), "key.editor.text.option.pane");
  }
}
