/*
 * Declares the External tools preferences page as a tree node with a translated title and a fixed
 * key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "External tools".
 */
public class ExternalToolsPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ExternalToolsPage() {
    super(translator.getString("External_tools"), "key.external.tools.option.pane");
  }
}
