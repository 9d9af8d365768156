/*
 * Registers the Schema preferences page node.
 */
package ro.dalvetec.exml.options.h;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Schema".
 */
public class SchemaPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public SchemaPage() {
    // Same title as SchemaGroup; only the key tells them apart.
    super(translator.getString("Schema"), "key.schema.option.pane");
  }
}
