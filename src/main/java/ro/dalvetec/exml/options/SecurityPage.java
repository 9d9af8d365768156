/*
 * Defines the Security preferences page, with a translated title and the key
 * key.security.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Security".
 */
public class SecurityPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public SecurityPage() {
    super(translator.getString("Security"), "key.security.option.pane");
  }
}
