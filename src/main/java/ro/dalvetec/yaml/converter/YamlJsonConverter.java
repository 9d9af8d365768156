/*
 * Writes already loaded YAML values (maps, collections and scalars) as JSON text by hand, one
 * UTF-8 file per document. convertYamlDocumentsToJson picks each file name and calls the recursive
 * write, which walks the value and calls newLine for indentation; JSONObject.quote escapes every
 * key and string.
 */
package ro.dalvetec.yaml.converter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Converts loaded YAML documents (maps, lists and scalars) to JSON files.
 */
public class YamlJsonConverter {

  /**
   * Writes each document to a JSON file: the first to the given file, the next ones beside it with
   * the index added to the name.
   *
   * @param documents The YAML documents.
   * @param output The file of the first document.
   * @param indent The number of spaces to indent with, 0 for one line.
   * @param sortKeys <code>true</code> to write the members sorted by name.
   *
   * @return The files, one for each document.
   *
   * @throws IOException If a file cannot be written.
   */
  public List<File> convertYamlDocumentsToJson(List<Object> documents, File output, int indent, boolean sortKeys)
      throws IOException {
    List<File> files = new ArrayList<File>();
    for (int i = 0; i < documents.size(); i++) {
      // The first document keeps the given file. Each later one gets -i.json in place of a
      // trailing .json, or added at the end when there is none: out.json gives out-1.json, and
      // out.yaml gives out.yaml-1.json.
      File file = i == 0 ? output : new File(output.getParentFile(),
          output.getName().replaceFirst("(\\.json)?$", "-" + i + ".json"));
      StringBuilder sb = new StringBuilder();
      write(sb, documents.get(i), 0, indent, sortKeys);
      // Files.write creates or truncates the file, so an existing file is overwritten. A failed
      // write throws IOException and leaves the earlier files in place, and an empty document list
      // writes nothing.
      Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
      files.add(file);
    }
    return files;
  }

  /**
   * Writes a value as JSON.
   */
  private static void write(StringBuilder sb, Object value, int level, int indent, boolean sortKeys) {
    if (value instanceof Map) {
      Map<?, ?> map = (Map<?, ?>) value;
      // Sorting copies the entries into a TreeMap keyed by their string form, so two keys with the
      // same string form, such as 1 and "1", collapse into one and the later entry wins.
      if (sortKeys) {
        Map<String, Object> sorted = new TreeMap<String, Object>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
          sorted.put(String.valueOf(e.getKey()), e.getValue());
        }
        map = sorted;
      }
      sb.append('{');
      boolean first = true;
      for (Map.Entry<?, ?> e : map.entrySet()) {
        // Every entry but the first is preceded by a comma, and each entry starts on its own line
        // one level deeper.
        sb.append(first ? "" : ",");
        first = false;
        newLine(sb, level + 1, indent);
        sb.append(JSONObject.quote(String.valueOf(e.getKey()))).append(indent > 0 ? ": " : ":");
        write(sb, e.getValue(), level + 1, indent, sortKeys);
      }
      // Only a non-empty map gets a closing newline, so an empty map stays {} even when indented.
      if (!first) {
        newLine(sb, level, indent);
      }
      sb.append('}');
    } else if (value instanceof Collection) {
      sb.append('[');
      boolean first = true;
      for (Object item : (Collection<?>) value) {
        sb.append(first ? "" : ",");
        first = false;
        newLine(sb, level + 1, indent);
        write(sb, item, level + 1, indent, sortKeys);
      }
      if (!first) {
        newLine(sb, level, indent);
      }
      sb.append(']');
    } else if (value == null) {
      sb.append("null");
    } else if (value instanceof Number || value instanceof Boolean) {
      sb.append(value);
    } else if (value instanceof Date) {
      // Dates are written as ISO-8601 UTC instants, byte arrays as Base64 strings, and any other
      // object as its quoted toString.
      sb.append(JSONObject.quote(((Date) value).toInstant().toString()));
    } else if (value instanceof byte[]) {
      sb.append(JSONObject.quote(java.util.Base64.getEncoder().encodeToString((byte[]) value)));
    } else {
      sb.append(JSONObject.quote(String.valueOf(value)));
    }
  }

  /**
   * Starts an indented line.
   */
  private static void newLine(StringBuilder sb, int level, int indent) {
    if (indent > 0) {
      sb.append('\n');
      // Writes level * indent spaces; for example, indent 2 at level 3 gives 6 spaces.
      for (int i = 0; i < level * indent; i++) {
        sb.append(' ');
      }
    }
  }
}
