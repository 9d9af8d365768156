package ro.dalvetec.exml.validate.scanners.json;

/**
 * What parsing a JSON or YAML document for its schema found: whether the document is itself a
 * schema, and the schema it names in <code>$schema</code>.
 */
public class JsonParseResult implements JsonSchemaOptions {

  /**
   * The URL named in <code>$schema</code>, resolved against the document, <code>null</code> if none.
   */
  private final String location;

  /**
   * What the document is.
   */
  private JsonDocumentType type = JsonDocumentType.JSON;

  /**
   * Constructor.
   *
   * @param location The URL named in <code>$schema</code>, <code>null</code> if none.
   */
  public JsonParseResult(String location) {
    this.location = location;
  }

  /**
   * @param type What the document is.
   */
  public void setType(JsonDocumentType type) {
    this.type = type;
  }

  /**
   * @return What the document is.
   */
  public JsonDocumentType getType() {
    return type;
  }

  /**
   * @return The URL named in <code>$schema</code>, <code>null</code> if none.
   */
  public String getLocation() {
    return location;
  }

  /**
   * @return <code>true</code> if the document names a schema.
   */
  public boolean hasAssociatedSchemas() {
    return location != null;
  }

  @Override
  public boolean useAssociatedSchema() {
    return hasAssociatedSchemas();
  }

  @Override
  public String getSchemaUrl() {
    return location;
  }
}
