package ro.dalvetec.exml.editor.schema;

import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.document.Descriptor;

/**
 * Finds the JSON Schema a JSON document declares in its "$schema" property.
 */
public class JsonSchemaDescriptors {

  /**
   * The "$schema" property and its string value.
   */
  private static final Pattern SCHEMA_PROPERTY = Pattern.compile("\"\\$schema\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

  /**
   * Private constructor.
   */
  private JsonSchemaDescriptors() {
  }

  /**
   * @param document The JSON document.
   * @return The schema it declares (JSON Schema type 10), <code>null</code> if none.
   */
  public static SchemaDescriptor[] getSchemaDescriptors(Descriptor document) {
    StringBuilder content = new StringBuilder();
    try (Reader reader = document.createReader()) {
      if (reader == null) {
        return null;
      }
      char[] buffer = new char[8192];
      for (int n = reader.read(buffer); n != -1; n = reader.read(buffer)) {
        content.append(buffer, 0, n);
      }
    } catch (IOException e) {
      return null;
    }
    Matcher matcher = SCHEMA_PROPERTY.matcher(content);
    if (!matcher.find()) {
      return null;
    }
    try {
      URL base = document.getEditorLocation();
      URL schema = base != null ? new URL(base, matcher.group(1)) : new URL(matcher.group(1));
      return new SchemaDescriptor[] {new SchemaDescriptor(new URL[] {schema}, 10, 2)};
    } catch (MalformedURLException e) {
      return null;
    }
  }
}
