/*
 * Locates the JSON schema named by the edited document and keeps it, with its URL, for completion
 * code to read. detectSchema asks SchemaDetector for the schema source, using the editor's
 * location and a reader over its content. It then opens that URL, decodes the bytes as UTF-8 and
 * parses them as JSON. Only after all of that does it store the location and schema in volatile
 * fields, so other threads see the latest result. After dispose drops the editor, detectSchema
 * does nothing.
 */
package ro.dalvetec.contentcompletion.schema;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.editor.jsonanchor.SchemaDetector;
import ro.dalvetec.exml.editor.structured.SchemaAwareEditor;
import ro.dalvetec.exml.editor.xmleditor.DocumentTypeProvider;
import ro.dalvetec.exml.validate.scanners.json.SchemaDetectionResult;
import ro.dalvetec.exml.validate.scanners.yaml.YamlScanException;

/**
 * Finds the JSON schema declared by the document of an editor and loads it.
 */
public class DefaultSchemaManagerProvider implements SchemaManagerProvider {

  /** Logger for logging. */
  private static final Logger logger = LoggerFactory.getLogger(DefaultSchemaManagerProvider.class.getName());

  /** The editor. */
  private SchemaAwareEditor editor;

  /** The document type of the editor. */
  private DocumentTypeProvider documentTypeProvider;

  /** The location of the detected schema. */
  private volatile URL schemaLocation;

  /** The loaded schema. */
  private volatile JSONObject schema;

  /**
   * Constructor.
   *
   * @param editor The editor.
   * @param documentTypeProvider The document type of the editor.
   */
  public DefaultSchemaManagerProvider(SchemaAwareEditor editor, DocumentTypeProvider documentTypeProvider) {
    this.editor = editor;
    this.documentTypeProvider = documentTypeProvider;
  }

  @Override
  public void detectSchema() {
    // The editor is read once into a local, so a concurrent dispose cannot null it between the
    // check and its use.
    SchemaAwareEditor ed = editor;
    if (ed == null) {
      return;
    }
    // Results are built in locals and stored only at the end. If the URL parses but reading or
    // parsing fails, the location is still stored while the schema becomes null.
    URL location = null;
    JSONObject loaded = null;
    try {
      SchemaDetectionResult result = SchemaDetector.detectSchema(ed.getEditorLocation(), ed.createReader());
      if (result.getSchemaSource() != null) {
        // A source that is not a valid URL throws MalformedURLException, which is logged at debug
        // level and leaves both results null.
        location = new URL(result.getSchemaSource());
        try (InputStream is = location.openStream()) {
          // The whole stream is read into memory and decoded as UTF-8 before parsing; text that is
          // not valid JSON raises JSONException, which is logged at debug level.
          loaded = new JSONObject(new String(is.readAllBytes(), StandardCharsets.UTF_8));
        }
      }
    } catch (YamlScanException e) {
      // Not well-formed, keep no schema.
    } catch (MalformedURLException | JSONException e) {
      logger.debug(e.getMessage(), e);
    } catch (java.io.IOException e) {
      logger.debug(e.getMessage(), e);
    }
    // Both fields are written on every call, including failed ones, so the getters report the
    // outcome of the latest detection rather than an older schema.
    schemaLocation = location;
    schema = loaded;
  }

  @Override
  public URL getSchemaLocation() {
    return schemaLocation;
  }

  @Override
  public JSONObject getSchema() {
    return schema;
  }

  /**
   * @return The document type of the editor.
   */
  public DocumentTypeProvider getDocumentTypeProvider() {
    return documentTypeProvider;
  }

  /**
   * Releases the editor.
   */
  public void dispose() {
    // After this, detectSchema returns at once and getSchema returns null, while getSchemaLocation
    // still returns the last location found.
    editor = null;
    documentTypeProvider = null;
    schema = null;
  }
}
