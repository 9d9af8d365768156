package ro.dalvetec.exml.validate.scanners.json;

/**
 * The schema found declared in a document (its "$schema" property).
 */
public class SchemaDetectionResult {

  /** The schema location, <code>null</code> when none is declared. */
  private final String schemaSource;

  /**
   * Constructor.
   *
   * @param schemaSource The schema location, <code>null</code> when none is declared.
   */
  public SchemaDetectionResult(String schemaSource) {
    this.schemaSource = schemaSource;
  }

  /**
   * @return The schema location, <code>null</code> when none is declared.
   */
  public String getSchemaSource() {
    return schemaSource;
  }

  /**
   * @return The kind of the declared schema.
   */
  public SchemaType getSchemaType() {
    return schemaSource != null ? SchemaType.SCHEMA_JSON : SchemaType.NO_SCHEMA;
  }
}
