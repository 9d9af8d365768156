package ro.dalvetec.exml.validate.scanners.json;

/**
 * Which schema a JSON document is validated against.
 */
public interface JsonSchemaOptions {

  /**
   * @return <code>true</code> to use the schema associated in the document.
   */
  boolean useAssociatedSchema();

  /**
   * @return The URL of the schema, <code>null</code> if none.
   */
  String getSchemaUrl();
}
