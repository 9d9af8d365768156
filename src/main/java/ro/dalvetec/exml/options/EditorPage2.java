package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Text".
 */
public class EditorPage2 extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public EditorPage2() {
    super(translator.getString("Text"), "key.editor.text.option.pane");
  }
}
