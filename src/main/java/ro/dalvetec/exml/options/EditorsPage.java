/*
 * Declares the Editors page node, titled like EditorsGroup and told apart from it by its key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Editors".
 */
public class EditorsPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public EditorsPage() {
    super(translator.getString("Editors"), "key.editors.option.pane");
  }
}
