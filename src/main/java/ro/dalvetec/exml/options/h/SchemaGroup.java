package ro.dalvetec.exml.options.h;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The group of preferences pages "Schema".
 */
public class SchemaGroup extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public SchemaGroup() {
    super(translator.getString("Schema"), "key.schema.option.pane.group");
  }
}
