/*
 * Declares an options tree node titled by the translated Authentication message under the key
 * key.authentication.option.pane.
 */
package ro.dalvetec.exml.options.f;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Authentication".
 */
public class ProxyAuthPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ProxyAuthPage() {
    super(translator.getString("Authentication"), "key.authentication.option.pane");
  }
}
