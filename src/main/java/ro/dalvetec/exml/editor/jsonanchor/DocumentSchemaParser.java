package ro.dalvetec.exml.editor.jsonanchor;

import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.scanner.ScannerException;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.exml.validate.scanners.json.JsonDocumentType;
import ro.dalvetec.exml.validate.scanners.json.JsonParseResult;
import ro.dalvetec.exml.validate.scanners.yaml.YamlScanException;

/**
 * Finds the schema of a JSON or YAML document: the <code>$schema</code> member of its root
 * object. A document whose <code>$schema</code> is a JSON Schema meta-schema is itself a schema.
 */
public class DocumentSchemaParser {

  /**
   * Private constructor.
   */
  private DocumentSchemaParser() {
  }

  /**
   * @param url The document URL.
   * @param reader The document; it is read from where it stands and reset when it can be.
   *
   * @return What was found; a document that cannot be parsed names no schema.
   */
  public static JsonParseResult parseJson(URL url, Reader reader) {
    Object schema = null;
    try {
      String text = read(reader);
      Object value = new JSONTokener(text).nextValue();
      if (value instanceof JSONObject) {
        schema = ((JSONObject) value).opt("$schema");
      }
    } catch (JSONException | IOException e) {
      // Not parsed: no schema.
    }
    return toResult(url, schema);
  }

  /**
   * @param url The document URL.
   * @param reader The document; it is read from where it stands and reset when it can be.
   *
   * @return What was found.
   *
   * @throws YamlScanException If the YAML cannot be scanned.
   */
  public static JsonParseResult parseYaml(URL url, Reader reader) throws YamlScanException {
    Object schema = null;
    try {
      String text = read(reader);
      for (Object doc : new Yaml(new SafeConstructor(new LoaderOptions())).loadAll(text)) {
        if (doc instanceof Map) {
          schema = ((Map<?, ?>) doc).get("$schema");
        }
        break;
      }
    } catch (ScannerException e) {
      throw new YamlScanException(e);
    } catch (YAMLException | IOException e) {
      // Not parsed: no schema.
    }
    return toResult(url, schema);
  }

  /**
   * @param url The document URL.
   * @param schema The value of <code>$schema</code>, <code>null</code> if none.
   *
   * @return The result.
   */
  private static JsonParseResult toResult(URL url, Object schema) {
    if (!(schema instanceof String)) {
      return new JsonParseResult(null);
    }
    String location = (String) schema;
    try {
      location = url != null ? new URL(url, location).toExternalForm() : location;
    } catch (MalformedURLException e) {
      // Kept as written.
    }
    JsonParseResult result = new JsonParseResult(location);
    if (isMetaSchema(location)) {
      result.setType(JsonDocumentType.SCHEMA_JSON);
    }
    return result;
  }

  /**
   * @param location A schema location.
   *
   * @return <code>true</code> if it is a JSON Schema meta-schema.
   */
  private static boolean isMetaSchema(String location) {
    String l = location.replaceFirst("^https?://", "");
    return l.startsWith("json-schema.org/");
  }

  /**
   * @param reader The reader.
   *
   * @return The text, the reader reset when it can be.
   */
  private static String read(Reader reader) throws IOException {
    if (reader.markSupported()) {
      // A buffered reader takes a buffer of the whole limit at once.
      reader.mark(8192);
    }
    String text = IOUtil.read(reader).toString();
    if (reader instanceof NonCloseableReader) {
      ((NonCloseableReader) reader).rewind();
    } else {
      try {
        reader.reset();
      } catch (IOException e) {
        // Read once.
      }
    }
    return text;
  }
}
