/*
 * Turns org.json values back into JSON text with a recursive write. Objects and arrays recurse one
 * level deeper for each member or item, newLine adds line breaks and two-space indentation only
 * when asked, and writeString quotes and escapes each string and key. The result builds up in one
 * StringBuilder that serialize creates and returns.
 */
package ro.dalvetec.json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes JSON values (as read by org.json) back to text.
 */
public class JsonSerializer {
  /**
   * Utility class.
   */
  private JsonSerializer() {
  }

  /**
   * @param value A JSONObject, JSONArray, String, Number, Boolean or JSONObject.NULL.
   * @param indent <code>true</code> to put each member and item on its own line, indented by two spaces.
   * @param sortKeys <code>true</code> to write the members of each object sorted by name.
   * @param escapeSlash <code>true</code> to write "/" as "\/".
   * @param spaceAfterColon <code>true</code> to write a space after the colon of each member.
   * @param escapeNonAscii <code>true</code> to write the characters above 127 as \\u escapes.
   * @return The JSON text.
   * @throws IOException When the text cannot be written.
   */
  public static StringBuilder serialize(Object value, boolean indent, boolean sortKeys, boolean escapeSlash,
      boolean spaceAfterColon, boolean escapeNonAscii) throws IOException {
    StringBuilder sb = new StringBuilder();
    write(sb, value, 0, indent, sortKeys, escapeSlash, spaceAfterColon, escapeNonAscii);
    return sb;
  }

  /**
   * Writes one value.
   */
  private static void write(Appendable sb, Object value, int level, boolean indent, boolean sortKeys,
      boolean escapeSlash, boolean spaceAfterColon, boolean escapeNonAscii) throws IOException {
    if (value instanceof JSONObject) {
      JSONObject obj = (JSONObject) value;
      // The keys are copied into a new list, so sorting never changes the object. Without sorting,
      // members follow the order of the key set.
      List<String> keys = new ArrayList<String>(obj.keySet());
      if (sortKeys) {
        Collections.sort(keys);
      }
      sb.append('{');
      for (int i = 0; i < keys.size(); i++) {
        // The comma comes before the line break, so each comma ends a line. With indent and a
        // space after the colon, {"a":1,"b":[]} is written as {, then a line with two spaces and
        // "a": 1, then a line with two spaces and "b": [], then }.
        if (i > 0) {
          sb.append(',');
        }
        newLine(sb, level + 1, indent);
        writeString(sb, keys.get(i), escapeSlash, escapeNonAscii);
        sb.append(spaceAfterColon ? ": " : ":");
        write(sb, obj.opt(keys.get(i)), level + 1, indent, sortKeys, escapeSlash, spaceAfterColon, escapeNonAscii);
      }
      // An empty object or array gets no line break and stays as {} or [].
      if (!keys.isEmpty()) {
        newLine(sb, level, indent);
      }
      sb.append('}');
    } else if (value instanceof JSONArray) {
      JSONArray arr = (JSONArray) value;
      sb.append('[');
      for (int i = 0; i < arr.length(); i++) {
        if (i > 0) {
          sb.append(',');
        }
        newLine(sb, level + 1, indent);
        write(sb, arr.opt(i), level + 1, indent, sortKeys, escapeSlash, spaceAfterColon, escapeNonAscii);
      }
      if (arr.length() > 0) {
        newLine(sb, level, indent);
      }
      sb.append(']');
    } else if (value instanceof String) {
      writeString(sb, (String) value, escapeSlash, escapeNonAscii);
    } else if (value == null || JSONObject.NULL.equals(value)) {
      sb.append("null");
    } else {
      // Numbers and booleans are written with their toString form.
      sb.append(value.toString());
    }
  }

  /**
   * Starts a new indented line, when indenting.
   */
  private static void newLine(Appendable sb, int level, boolean indent) throws IOException {
    // Without indent nothing is appended, which gives compact single-line output.
    if (indent) {
      sb.append('\n');
      for (int i = 0; i < level; i++) {
        sb.append("  ");
      }
    }
  }

  /**
   * Writes a quoted string.
   */
  private static void writeString(Appendable sb, String s, boolean escapeSlash, boolean escapeNonAscii)
      throws IOException {
    sb.append('"');
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '"':
          sb.append("\\\"");
          break;
        case '\\':
          sb.append("\\\\");
          break;
        case '\n':
          sb.append("\\n");
          break;
        case '\r':
          sb.append("\\r");
          break;
        case '\t':
          sb.append("\\t");
          break;
        case '\b':
          sb.append("\\b");
          break;
        case '\f':
          sb.append("\\f");
          break;
        case '/':
          sb.append(escapeSlash ? "\\/" : "/");
          break;
        default:
          if (c < 0x20 || (escapeNonAscii && c > 127)) {
            sb.append(String.format("\\u%04x", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
    sb.append('"');
  }
}
