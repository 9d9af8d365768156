package ro.dalvetec.contentcompletion.schema;

import java.net.URL;

import org.json.JSONObject;

/**
 * Finds the schema of an edited document and gives it to the completion, hyperlinks and
 * definition lookup.
 */
public interface SchemaManagerProvider {

  /**
   * Detects the schema of the document again.
   */
  void detectSchema();

  /**
   * @return The location of the detected schema, <code>null</code> when none.
   */
  URL getSchemaLocation();

  /**
   * @return The detected schema, <code>null</code> when none or when it cannot be read.
   */
  JSONObject getSchema();
}
