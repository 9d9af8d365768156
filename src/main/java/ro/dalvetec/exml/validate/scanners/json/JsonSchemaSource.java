package ro.dalvetec.exml.validate.scanners.json;

/**
 * Validates a JSON document against the schema it declares, or against the given one.
 */
public class JsonSchemaSource implements JsonSchemaOptions {

  /**
   * The schema URL.
   */
  private final String schemaUrl;

  /**
   * @param schemaUrl The schema URL.
   */
  public JsonSchemaSource(String schemaUrl) {
    this.schemaUrl = schemaUrl;
  }

  @Override
  public boolean useAssociatedSchema() {
    return true;
  }

  @Override
  public String getSchemaUrl() {
    return schemaUrl;
  }
}
