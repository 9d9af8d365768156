/*
 * Declares the Maps page node; MapsGroup shares the title, and only the key differs.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Maps".
 */
public class MapsOptionsPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public MapsOptionsPage() {
    super(translator.getString("Maps"), "key.maps.option.pane");
  }
}
