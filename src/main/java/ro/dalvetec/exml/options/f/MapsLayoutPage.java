/*
 * Declares an options tree node titled by the translated Layout message under the key
 * key.maps.layout.option.pane.
 */
package ro.dalvetec.exml.options.f;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Layout".
 */
public class MapsLayoutPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public MapsLayoutPage() {
    super(translator.getString("Layout"), "key.maps.layout.option.pane");
  }
}
