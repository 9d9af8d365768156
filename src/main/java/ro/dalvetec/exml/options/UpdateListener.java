package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Maps".
 */
public class UpdateListener extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public UpdateListener() {
    super(translator.getString("Maps"), "key.maps.option.pane");
  }
}
