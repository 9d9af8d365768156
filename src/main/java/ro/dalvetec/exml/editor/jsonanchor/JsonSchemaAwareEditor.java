package ro.dalvetec.exml.editor.jsonanchor;

/**
 * An editor of a JSON document that knows whether the document is a JSON Schema.
 */
public interface JsonSchemaAwareEditor {

  /**
   * @return <code>true</code> if the edited document is a JSON Schema.
   */
  boolean isJSONSchema();
}
