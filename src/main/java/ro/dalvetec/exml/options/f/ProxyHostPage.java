/*
 * Declares an options tree node titled by the translated Proxy message under the key
 * key.proxy.option.pane.
 */
package ro.dalvetec.exml.options.f;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Proxy".
 */
public class ProxyHostPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ProxyHostPage() {
    super(translator.getString("Proxy"), "key.proxy.option.pane");
  }
}
