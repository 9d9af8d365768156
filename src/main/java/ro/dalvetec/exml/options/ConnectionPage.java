/*
 * Declares the Connections preferences page as a tree node, titled from the translator and keyed
 * for lookup.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Connections".
 */
public class ConnectionPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ConnectionPage() {
    super(translator.getString("Connections"), "key.connections.option.pane");
  }
}
