package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Secrets".
 */
public class ProxyPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ProxyPage() {
    super(translator.getString("Secrets"), "key.secrets.option.pane");
  }
}
