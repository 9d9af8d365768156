package ro.dalvetec.exml.validate.scanners.json;

/**
 * Locates a problem in a JSON document by the JSON pointer of the value it is about.
 */
public class JSONPointerAnchor {

  /**
   * The JSON pointer, for example "#/a/0/b".
   */
  private final String jsonPointer;

  /**
   * @param jsonPointer The JSON pointer.
   */
  public JSONPointerAnchor(String jsonPointer) {
    this.jsonPointer = jsonPointer;
  }

  /**
   * @return The JSON pointer.
   */
  public String getJsonPointer() {
    return jsonPointer;
  }
}
