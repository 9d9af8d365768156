/*
 * Stands in for the patched org.json's helper org.json.oxygen.JSONUtil: reads one JSON instance
 * (object, array or single value) from a tokener, and maps JSON member names to XML element names
 * and back for the XML view of JSON documents. Characters an XML name cannot hold are written as
 * "_xHHHH_" (the hexadecimal UTF-16 code), as in the common XML name encoding convention.
 */
package org.json.oxygen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * JSON helpers.
 */
public class JSONUtil {

  /**
   * An escaped character in an XML name.
   */
  private static final Pattern ESCAPED = Pattern.compile("_x([0-9A-Fa-f]{4})_");

  private JSONUtil() {
  }

  /**
   * Reads one JSON instance; only white space may follow it.
   *
   * @param tokener The tokener.
   * @param recordLocations <code>true</code> to keep the source locations of the parsed members.
   * @return A JSONObject, JSONArray, String, Number, Boolean or JSONObject.NULL.
   * @throws JSONException for a syntax error.
   */
  public static Object createJsonInstance(JSONTokener tokener, boolean recordLocations) {
    tokener.setRecordLocations(recordLocations);
    Object value = tokener.nextValue();
    if (tokener.nextClean() != 0) {
      throw tokener.syntaxError("Unexpected text after the JSON value");
    }
    return value;
  }

  /**
   * Escapes the characters an XML element name cannot hold.
   *
   * @param name A JSON member name.
   * @return The XML name.
   */
  public static String escapeIllegalXMLChars(String name) {
    StringBuilder sb = new StringBuilder(name.length());
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      boolean ok = i == 0 ? isNameStart(c) : isNameChar(c);
      // An underscore starting an "_x" sequence is escaped too, so unescaping gives it back.
      if (ok && c == '_' && i + 1 < name.length() && name.charAt(i + 1) == 'x') {
        ok = false;
      }
      if (ok) {
        sb.append(c);
      } else {
        sb.append("_x").append(String.format("%04X", (int) c)).append('_');
      }
    }
    return sb.toString();
  }

  /**
   * Reverses {@link #escapeIllegalXMLChars(String)}; other text is left as it is.
   *
   * @param name The XML name (or a path of names).
   * @return The JSON member name.
   */
  public static String unescapeXMLTagName(String name) {
    if (name == null || name.indexOf("_x") == -1) {
      return name;
    }
    Matcher m = ESCAPED.matcher(name);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  private static boolean isNameStart(char c) {
    return Character.isLetter(c) || c == '_';
  }

  private static boolean isNameChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
  }
}
