/*
 * Defines the Logging preferences page, with a translated title and the key
 * key.logging.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Logging".
 */
public class ProxyLogPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ProxyLogPage() {
    super(translator.getString("Logging"), "key.logging.option.pane");
  }
}
