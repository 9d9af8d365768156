/*
 * Defines the Sandbox preferences page, with a translated title and the key
 * key.sandbox.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Sandbox".
 */
public class SandboxPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public SandboxPage() {
    super(translator.getString("Sandbox"), "key.sandbox.option.pane");
  }
}
