/*
 * Registers an options tree node titled by the translated Connection message under the key
 * key.connection.option.pane.
 */
package ro.dalvetec.exml.options.e;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Connection".
 */
public class ConnectionOptionPane extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ConnectionOptionPane() {
    super(translator.getString("Connection"), "key.connection.option.pane");
  }
}
