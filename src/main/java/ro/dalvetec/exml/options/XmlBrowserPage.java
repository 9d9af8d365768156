/*
 * Defines the Browser preferences page, with a translated title and the key
 * key.xml.browser.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Browser".
 */
public class XmlBrowserPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public XmlBrowserPage() {
    super(translator.getString("Browser"), "key.xml.browser.option.pane");
  }
}
