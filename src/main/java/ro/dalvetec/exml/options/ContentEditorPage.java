/*
 * Declares the Editor preferences page as an options tree node with a translated title and a fixed
 * key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Editor".
 */
public class ContentEditorPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ContentEditorPage() {
    super(translator.getString("Editor"), "key.grid.editor.option.pane");
  }
}
