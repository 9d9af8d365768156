/*
 * Stands in for the patched org.json's JSONObject: an ordered map of names to JSON values that
 * parses and writes JSON text. An object parsed from text keeps its own JSONLocation and the
 * location of each member value (used by JSONPointer.queryLocationFrom).
 */
package org.json;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * JSON object.
 */
public class JSONObject {

  /**
   * The JSON null value.
   */
  public static final Object NULL = new Object() {
    @Override
    public boolean equals(Object o) {
      return o == null || o == this;
    }

    @Override
    public int hashCode() {
      return 0;
    }

    @Override
    public String toString() {
      return "null";
    }
  };

  /**
   * The members, in insertion order.
   */
  private final Map<String, Object> map = new LinkedHashMap<>();

  /**
   * Locations of the member values, when parsed.
   */
  private Map<String, JSONLocation> locations;

  /**
   * Location of this object, when parsed.
   */
  private JSONLocation location;

  /**
   * Empty object.
   */
  public JSONObject() {
  }

  /**
   * Parses an object.
   *
   * @param x The tokener positioned on the '{'.
   */
  public JSONObject(JSONTokener x) {
    if (x.nextClean() != '{') {
      throw x.syntaxError("A JSONObject text must begin with '{'");
    }
    int startLine = x.getLine();
    int startColumn = x.getColumn();
    if (x.recordLocations) {
      locations = new HashMap<>();
    }
    while (true) {
      char c = x.nextClean();
      if (c == 0) {
        throw x.syntaxError("A JSONObject text must end with '}'");
      }
      if (c == '}') {
        break;
      }
      if (c == '{' || c == '[') {
        throw x.syntaxError("A JSON Object can not directly nest another JSON Object or JSON Array.");
      }
      x.back();
      Object keyValue = x.nextValue();
      String key = keyValue.toString();
      if (x.nextClean() != ':') {
        throw x.syntaxError("Expected a ':' after a key");
      }
      if (map.containsKey(key)) {
        throw x.syntaxError("Duplicate key \"" + key + "\"");
      }
      int[] loc = new int[4];
      Object value = x.nextValue(loc);
      map.put(key, value);
      if (locations != null) {
        locations.put(key, new JSONLocation(loc[0], loc[1], loc[2], loc[3]));
      }
      c = x.nextClean();
      if (c == '}') {
        break;
      }
      if (c != ',' && c != ';') {
        throw x.syntaxError("Expected a ',' or '}'");
      }
      if (x.nextClean() == '}') {
        // Trailing comma.
        break;
      }
      x.back();
    }
    if (x.recordLocations) {
      location = new JSONLocation(startLine, startColumn, x.getLine(), x.getColumn());
    }
  }

  /**
   * Parses an object from text.
   *
   * @param source The JSON text.
   */
  public JSONObject(String source) {
    this(new JSONTokener(source));
  }

  /**
   * Object holding the entries of the map.
   *
   * @param m The map.
   */
  public JSONObject(Map<?, ?> m) {
    if (m != null) {
      for (Map.Entry<?, ?> e : m.entrySet()) {
        if (e.getValue() != null) {
          map.put(String.valueOf(e.getKey()), wrap(e.getValue()));
        }
      }
    }
  }

  /**
   * @return The location of this object in the parsed text, <code>null</code> if not parsed.
   */
  public JSONLocation getLocation() {
    return location;
  }

  /**
   * @param key The member name.
   * @return The location of the member value in the parsed text, <code>null</code> if unknown.
   */
  public JSONLocation getLocation(String key) {
    return locations != null ? locations.get(key) : null;
  }

  /**
   * Sets a member; a <code>null</code> value removes it.
   *
   * @param key The name.
   * @param value The value.
   * @return This object.
   */
  public JSONObject put(String key, Object value) {
    if (key == null) {
      throw new NullPointerException("Null key.");
    }
    if (value == null) {
      remove(key);
    } else {
      testValidity(value);
      map.put(key, wrap(value));
      if (locations != null) {
        locations.remove(key);
      }
    }
    return this;
  }

  /**
   * Sets a boolean member.
   *
   * @param key The name.
   * @param value The value.
   * @return This object.
   */
  public JSONObject put(String key, boolean value) {
    return put(key, Boolean.valueOf(value));
  }

  /**
   * @return The member names, in order.
   */
  public Iterator<String> keys() {
    // Names come back in the order they were first added, because the map is a LinkedHashMap;
    // org.json's JSONObject keeps its members in a HashMap, so its key order is not defined.
    return keySet().iterator();
  }

  /**
   * @param key The name.
   * @return The removed value, or <code>null</code>.
   */
  public Object remove(String key) {
    if (locations != null) {
      locations.remove(key);
    }
    return map.remove(key);
  }

  /**
   * @param key The name.
   * @return <code>true</code> if the object has the member.
   */
  public boolean has(String key) {
    return map.containsKey(key);
  }

  /**
   * @param key The name.
   * @return <code>true</code> if the member is missing or JSON null.
   */
  public boolean isNull(String key) {
    return NULL.equals(opt(key));
  }

  /**
   * @param key The name.
   * @return The value, <code>null</code> if missing.
   */
  public Object opt(String key) {
    return key == null ? null : map.get(key);
  }

  /**
   * @param key The name.
   * @return The value.
   * @throws JSONException if missing.
   */
  public Object get(String key) {
    // A null key gives "JSONObject[\"\"] not found." here, because opt returns null and quote
    // writes an empty literal, whereas org.json's get throws "Null key.".
    Object value = opt(key);
    if (value == null) {
      throw new JSONException("JSONObject[" + quote(key) + "] not found.");
    }
    return value;
  }

  /**
   * @param key The name.
   * @return The string value.
   * @throws JSONException if missing or not a string.
   */
  public String getString(String key) {
    Object value = get(key);
    if (value instanceof String) {
      return (String) value;
    }
    throw new JSONException("JSONObject[" + quote(key) + "] is not a string.");
  }

  /**
   * @param key The name.
   * @param defaultValue Returned when missing or JSON null.
   * @return The value as string.
   */
  public String optString(String key, String defaultValue) {
    Object value = opt(key);
    return NULL.equals(value) ? defaultValue : value.toString();
  }

  /**
   * @param key The name.
   * @return The value as string, "" if missing.
   */
  public String optString(String key) {
    return optString(key, "");
  }

  /**
   * @param key The name.
   * @param defaultValue Returned when missing or not a boolean.
   * @return The boolean value.
   */
  public boolean optBoolean(String key, boolean defaultValue) {
    Object value = opt(key);
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    if (value instanceof String) {
      if ("true".equalsIgnoreCase((String) value)) {
        return true;
      }
      if ("false".equalsIgnoreCase((String) value)) {
        return false;
      }
    }
    return defaultValue;
  }

  /**
   * @param key The name.
   * @param defaultValue Returned when missing or not a number.
   * @return The int value.
   */
  public int optInt(String key, int defaultValue) {
    Object value = opt(key);
    if (value instanceof Number) {
      return ((Number) value).intValue();
    }
    if (value instanceof String) {
      try {
        return new BigDecimal(((String) value).trim()).intValue();
      } catch (NumberFormatException e) {
        // Not a number.
      }
    }
    return defaultValue;
  }

  /**
   * @param key The name.
   * @param defaultValue The value given when the member is missing or not a number.
   * @return The member as a double.
   */
  public double optDouble(String key, double defaultValue) {
    Object value = opt(key);
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    if (value instanceof String) {
      try {
        return Double.parseDouble(((String) value).trim());
      } catch (NumberFormatException e) {
        // Not a number.
      }
    }
    return defaultValue;
  }

  /**
   * @param key The name.
   * @return The member as array, <code>null</code> if missing or not an array.
   */
  public JSONArray optJSONArray(String key) {
    Object value = opt(key);
    return value instanceof JSONArray ? (JSONArray) value : null;
  }

  /**
   * @param key The name.
   * @return The member as object, <code>null</code> if missing or not an object.
   */
  public JSONObject optJSONObject(String key) {
    Object value = opt(key);
    return value instanceof JSONObject ? (JSONObject) value : null;
  }

  /**
   * @return The member names, in order.
   */
  public Set<String> keySet() {
    return map.keySet();
  }

  /**
   * @return The number of members.
   */
  public int length() {
    return map.size();
  }

  /**
   * @return <code>true</code> if there is no member.
   */
  public boolean isEmpty() {
    return map.isEmpty();
  }

  /**
   * Wraps maps, collections and arrays into JSONObject and JSONArray.
   *
   * @param value The value.
   * @return The JSON value.
   */
  static Object wrap(Object value) {
    if (value instanceof Map) {
      return new JSONObject((Map<?, ?>) value);
    }
    if (value instanceof Collection) {
      return new JSONArray((Collection<?>) value);
    }
    if (value != null && value.getClass().isArray()) {
      JSONArray array = new JSONArray();
      int length = Array.getLength(value);
      for (int i = 0; i < length; i++) {
        array.put(Array.get(value, i));
      }
      return array;
    }
    if (value instanceof Enum) {
      return ((Enum<?>) value).name();
    }
    // Any other object, such as a bean, is kept as it is and later written by writeValue as its
    // quoted toString(); org.json's wrap instead turns a bean outside the java and javax packages
    // into a JSONObject of its getter values.
    return value;
  }

  /**
   * @param value The value to check.
   * @throws JSONException for non-finite numbers.
   */
  static void testValidity(Object value) {
    if (value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite())
        || value instanceof Float && (((Float) value).isNaN() || ((Float) value).isInfinite())) {
      throw new JSONException("JSON does not allow non-finite numbers.");
    }
  }

  /**
   * @param string The string.
   * @return The string as a JSON string literal.
   */
  public static String quote(String string) {
    StringWriter w = new StringWriter();
    try {
      quote(string, w);
    } catch (IOException e) {
      // Not for a StringWriter.
    }
    return w.toString();
  }

  static void quote(String string, Writer w) throws IOException {
    if (string == null || string.isEmpty()) {
      w.write("\"\"");
      return;
    }
    w.write('"');
    char prev = 0;
    for (int i = 0; i < string.length(); i++) {
      char c = string.charAt(i);
      switch (c) {
        case '\\':
        case '"':
          w.write('\\');
          w.write(c);
          break;
        case '/':
          if (prev == '<') {
            w.write('\\');
          }
          w.write(c);
          break;
        case '\b': w.write("\\b"); break;
        case '\t': w.write("\\t"); break;
        case '\n': w.write("\\n"); break;
        case '\f': w.write("\\f"); break;
        case '\r': w.write("\\r"); break;
        default:
          if (c < ' ' || (c >= '\u0080' && c < '\u00a0') || (c >= '\u2000' && c < '\u2100')) {
            String hex = Integer.toHexString(c);
            w.write("\\u");
            w.write("0000", 0, 4 - hex.length());
            w.write(hex);
          } else {
            w.write(c);
          }
      }
      prev = c;
    }
    w.write('"');
  }

  /**
   * @param number The number.
   * @return The number as JSON text, without needless trailing zeros.
   */
  public static String numberToString(Number number) {
    String string = number.toString();
    if (string.indexOf('.') > 0 && string.indexOf('e') < 0 && string.indexOf('E') < 0) {
      while (string.endsWith("0")) {
        string = string.substring(0, string.length() - 1);
      }
      if (string.endsWith(".")) {
        string = string.substring(0, string.length() - 1);
      }
    }
    return string;
  }

  /**
   * Writes a value as JSON text.
   */
  static void writeValue(Writer w, Object value, int indentFactor, int indent) throws IOException {
    if (value == null || NULL.equals(value)) {
      w.write("null");
    } else if (value instanceof JSONObject) {
      ((JSONObject) value).write(w, indentFactor, indent);
    } else if (value instanceof JSONArray) {
      ((JSONArray) value).write(w, indentFactor, indent);
    } else if (value instanceof Number) {
      w.write(numberToString((Number) value));
    } else if (value instanceof Boolean) {
      w.write(value.toString());
    } else {
      quote(value.toString(), w);
    }
  }

  static void indent(Writer w, int indent) throws IOException {
    for (int i = 0; i < indent; i++) {
      w.write(' ');
    }
  }

  void write(Writer w, int indentFactor, int indent) throws IOException {
    w.write('{');
    boolean first = true;
    int newIndent = indent + indentFactor;
    // As for arrays, a single member is still put on its own indented line: toString(2) of {"a":1}
    // gives "{\n  \"a\": 1\n}" here, whereas org.json writes a one-member object on one line as
    // {"a": 1}.
    for (Map.Entry<String, Object> e : map.entrySet()) {
      if (!first) {
        w.write(',');
      }
      if (indentFactor > 0) {
        w.write('\n');
      }
      indent(w, newIndent);
      quote(e.getKey(), w);
      w.write(':');
      if (indentFactor > 0) {
        w.write(' ');
      }
      writeValue(w, e.getValue(), indentFactor, newIndent);
      first = false;
    }
    if (indentFactor > 0 && !first) {
      w.write('\n');
      indent(w, indent);
    }
    w.write('}');
  }

  /**
   * @param indentFactor Spaces added for each level.
   * @return The object as indented JSON text.
   */
  public String toString(int indentFactor) {
    StringWriter w = new StringWriter();
    try {
      write(w, indentFactor, 0);
    } catch (IOException e) {
      // Not for a StringWriter.
    }
    return w.toString();
  }

  @Override
  public String toString() {
    return toString(0);
  }
}
