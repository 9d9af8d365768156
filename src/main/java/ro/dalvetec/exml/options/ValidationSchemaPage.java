/*
 * Defines the Schema validation preferences page, with a translated title and the key
 * key.schema.validation.option.pane.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Schema validation".
 */
public class ValidationSchemaPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public ValidationSchemaPage() {
    super(translator.getString("Schema_validation"), "key.schema.validation.option.pane");
  }
}
