/*
 * Declares an options tree node titled by the translated Network message under the key
 * key.network.option.pane.
 */
package ro.dalvetec.exml.options.f;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Network".
 */
public class NetworkPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public NetworkPage() {
    super(translator.getString("Network"), "key.network.option.pane");
  }
}
