/*
 * Builds completion proposals from the current JSON schema of the document. getProposals reads the
 * schema from the provider and finds the sub-schema for the context path with DefinitionFinder. In
 * a value position it lists that node's enum values; otherwise it lists the names under its
 * properties. Only entries that start with the context prefix are returned, tagged with the TYPE
 * constants declared here.
 */
package ro.dalvetec.contentcompletion.schema;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ro.dalvetec.contentcompletion.CompletionListener;
import ro.dalvetec.contentcompletion.ContentContext;
import ro.dalvetec.contentcompletion.ContentProposal;
import ro.dalvetec.exml.editor.structured.definition.DefinitionFinder;

/**
 * Completion from a JSON schema: the properties the schema allows at the caret, and the values of
 * an enumerated property.
 */
public class SchemaCompletionListener implements CompletionListener {

  /** Proposal type of an object property. */
  public static final int TYPE_OBJECT = 101;
  /** Proposal type of a property. */
  public static final int TYPE_PROPERTY = 102;
  /** Proposal type of an array property. */
  public static final int TYPE_ARRAY = 103;
  /** Proposal type of a value. */
  public static final int TYPE_VALUE = 105;

  /** The schema of the document. */
  private final SchemaManagerProvider schemaManagerProvider;

  /**
   * Constructor.
   *
   * @param schemaManagerProvider The schema of the document, may be <code>null</code>.
   */
  public SchemaCompletionListener(SchemaManagerProvider schemaManagerProvider) {
    this.schemaManagerProvider = schemaManagerProvider;
  }

  /**
   * @param context The completion context; its path is the structure holding the caret.
   * @param valuePosition <code>true</code> when the caret is after the key of its line.
   * @return The proposals starting with the prefix of the context.
   */
  @Override
  public List<ContentProposal> getProposals(ContentContext context, boolean valuePosition) {
    List<ContentProposal> result = new ArrayList<ContentProposal>();
    // With no provider, before a schema is detected, or after one failed to load, the result is an
    // empty list rather than null.
    JSONObject schema = schemaManagerProvider != null ? schemaManagerProvider.getSchema() : null;
    if (schema == null) {
      return result;
    }
    JSONObject node = DefinitionFinder.findSchemaOf(schema, context.getPath());
    // A null prefix is treated as empty, which every candidate starts with, so all candidates are
    // proposed.
    String prefix = context.getPrefix() != null ? context.getPrefix() : "";
    if (node == null) {
      return result;
    }
    if (valuePosition) {
      // Only an enum array yields values, so a value position on a node without enum returns
      // nothing.
      JSONArray values = node.optJSONArray("enum");
      if (values != null) {
        for (int i = 0; i < values.length(); i++) {
          // Enum entries may be numbers, booleans or strings, and each is turned into its text, so
          // an entry 3 is shown and inserted as "3".
          String v = String.valueOf(values.get(i));
          if (v.startsWith(prefix)) {
            result.add(new SchemaContentProposal(v, v, TYPE_VALUE, null, true));
          }
        }
      }
    } else {
      JSONObject props = node.optJSONObject("properties");
      if (props != null) {
        // Proposals follow the JSONObject's key order, which need not match the order in the
        // schema text.
        for (String name : props.keySet()) {
          if (name.startsWith(prefix)) {
            JSONObject p = props.optJSONObject(name);
            // A property whose schema is not an object, or that has no type, counts as a plain
            // property.
            String type = p != null ? p.optString("type", "") : "";
            // A property with "type": "array" gets TYPE_ARRAY, "object" gets TYPE_OBJECT, and
            // "string" or no type gets TYPE_PROPERTY.
            int kind = "object".equals(type) ? TYPE_OBJECT : "array".equals(type) ? TYPE_ARRAY : TYPE_PROPERTY;
            String desc = p != null ? p.optString("description", null) : null;
            // The inserted text is the name followed by a colon, a space and the ${caret} marker.
            // The description may be null.
            result.add(new SchemaContentProposal(name, name + ": ${caret}", kind, desc, false));
          }
        }
      }
    }
    return result;
  }
}
