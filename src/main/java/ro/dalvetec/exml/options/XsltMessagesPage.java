/*
 * Defines the Messages preferences page, with a translated title and the key
 * key.xslt.messages.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Messages".
 */
public class XsltMessagesPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XsltMessagesPage() {
    super(translator.getString("Messages"), "key.xslt.messages.option.pane");
  }
}
