/*
 * Declares the Maps editor preferences page as a tree node with a translated title and a fixed
 * key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Maps editor".
 */
public class MapsPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public MapsPage() {
    super(translator.getString("Maps_editor"), "key.maps.editor.option.pane");
  }
}
