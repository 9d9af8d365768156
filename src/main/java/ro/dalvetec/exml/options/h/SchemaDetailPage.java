/*
 * Registers the schema details page in the preferences tree under a translated title and pane key.
 */
package ro.dalvetec.exml.options.h;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Schema details".
 */
public class SchemaDetailPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public SchemaDetailPage() {
    super(translator.getString("Schema_details"), "key.schema.details.option.pane");
  }
}
