package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "XML signing".
 */
public class ValidationRequest extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ValidationRequest() {
    super(translator.getString("XML_signing"), "key.xml.signing.option.pane");
  }
}
