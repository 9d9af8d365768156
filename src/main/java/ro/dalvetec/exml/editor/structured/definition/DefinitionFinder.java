package ro.dalvetec.exml.editor.structured.definition;

import java.util.List;

import org.json.JSONObject;

import ro.dalvetec.contentcompletion.schema.SchemaManagerProvider;
import ro.dalvetec.document.SyntaxDocumentProvider;
import ro.dalvetec.exml.editor.structured.PathComputer;
import ro.dalvetec.xml.DefinitionLocation;

/**
 * Finds, in the JSON schema of a document, the definition of the property at an offset.
 */
public class DefinitionFinder {

  /** The schema of the document. */
  private final SchemaManagerProvider schemaManagerProvider;

  /**
   * Constructor.
   *
   * @param schemaManagerProvider The schema of the document.
   */
  public DefinitionFinder(SchemaManagerProvider schemaManagerProvider) {
    this.schemaManagerProvider = schemaManagerProvider;
  }

  /**
   * @param provider Gives the document.
   * @param offset An offset.
   * @return The schema location of the definition, <code>null</code> when not found.
   */
  public DefinitionLocation findDefinition(SyntaxDocumentProvider provider, int offset) {
    if (schemaManagerProvider == null || schemaManagerProvider.getSchema() == null) {
      return null;
    }
    String pointer = PathComputer.computeJSONPointer(provider.getSyntaxDocument(), offset);
    String schemaPointer = findSchemaPointer(schemaManagerProvider.getSchema(), pointer);
    return schemaPointer != null ? new DefinitionLocation(schemaManagerProvider.getSchemaLocation(), schemaPointer) : null;
  }

  /**
   * @param schema The JSON schema.
   * @param pointer The JSON pointer of a document node.
   * @return The JSON pointer, in the schema, of the definition of the node; <code>null</code> when
   * the schema does not define it.
   */
  public static String findSchemaPointer(JSONObject schema, String pointer) {
    if (pointer.isEmpty()) {
      return null;
    }
    StringBuilder result = new StringBuilder("#");
    JSONObject current = schema;
    for (String token : pointer.substring(1).split("/", -1)) {
      String name = token.replace("~1", "/").replace("~0", "~");
      JSONObject props = current.optJSONObject("properties");
      if (props != null && props.optJSONObject(name) != null) {
        current = props.optJSONObject(name);
        result.append("/properties/").append(token);
      } else if (name.matches("\\d+") && current.optJSONObject("items") != null) {
        current = current.optJSONObject("items");
        result.append("/items");
      } else {
        return null;
      }
    }
    return result.toString();
  }

  /**
   * @param schema The JSON schema.
   * @param pointer The JSON pointer of a document node, "" for the root.
   * @return The schema of the node, <code>null</code> when not defined.
   */
  public static JSONObject findSchemaOf(JSONObject schema, String pointer) {
    if (pointer == null || pointer.isEmpty()) {
      return schema;
    }
    String schemaPointer = findSchemaPointer(schema, pointer);
    if (schemaPointer == null) {
      return null;
    }
    JSONObject current = schema;
    List<String> steps = java.util.Arrays.asList(schemaPointer.substring(2).split("/"));
    for (String step : steps) {
      current = current.optJSONObject(step.replace("~1", "/").replace("~0", "~"));
      if (current == null) {
        return null;
      }
    }
    return current;
  }
}
