/*
 * Registers the schema associations page in the preferences tree.
 */
package ro.dalvetec.exml.options.h;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Schema associations".
 */
public class SchemaAssociationsPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public SchemaAssociationsPage() {
    // Runs before super returns, so translator must be static.
    super(translator.getString("Schema_associations"), "key.schema.associations.option.pane");
  }
}
