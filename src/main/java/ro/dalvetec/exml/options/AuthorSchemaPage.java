/*
 * Options-tree page labelled with the translated "Schema_aware" string and a fixed key.
 */
package ro.dalvetec.exml.options;

import ro.dalvetec.options.OptionsTreeNode;

/**
 * The preferences page "Schema aware".
 */
public class AuthorSchemaPage extends OptionsTreeNode {
  /**
   * Constructor.
   */
  public AuthorSchemaPage() {
    super(translator.getString("Schema_aware"), "key.author.schema.aware.option.pane");
  }
}
