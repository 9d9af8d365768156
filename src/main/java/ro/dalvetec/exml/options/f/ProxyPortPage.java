/*
 * Declares an options tree node titled by the translated HTTP_SSL message under the key
 * key.http.ssl.option.pane.
 */
package ro.dalvetec.exml.options.f;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "HTTP SSL".
 */
public class ProxyPortPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ProxyPortPage() {
    super(translator.getString("HTTP_SSL"), "key.http.ssl.option.pane");
  }
}
