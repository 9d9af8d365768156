/*
 * Stands in for the patched org.json's JSONArray: an ordered list of JSON values that parses and
 * writes JSON text. An array parsed from text keeps its own JSONLocation and the location of each
 * item (used by JSONPointer.queryLocationFrom).
 */
package org.json;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * JSON array.
 */
public class JSONArray implements Iterable<Object> {

  /**
   * The items.
   */
  private final List<Object> list = new ArrayList<>();

  /**
   * Locations of the items, when parsed.
   */
  private List<JSONLocation> locations;

  /**
   * Location of this array, when parsed.
   */
  private JSONLocation location;

  /**
   * Empty array.
   */
  public JSONArray() {
  }

  /**
   * Parses an array.
   *
   * @param x The tokener positioned on the '['.
   */
  public JSONArray(JSONTokener x) {
    if (x.nextClean() != '[') {
      throw x.syntaxError("A JSONArray text must start with '['");
    }
    int startLine = x.getLine();
    int startColumn = x.getColumn();
    if (x.recordLocations) {
      locations = new ArrayList<>();
    }
    char c = x.nextClean();
    if (c == 0) {
      throw x.syntaxError("Expected a ',' or ']'");
    }
    if (c != ']') {
      x.back();
      while (true) {
        int[] loc = new int[4];
        // An empty slot such as [1,,2] throws "Missing value" in this stub, while org.json's
        // JSONArray reads it as JSONObject.NULL and gives three items.
        if (x.nextClean() == ',') {
          throw x.syntaxError("Missing value");
        }
        x.back();
        list.add(x.nextValue(loc));
        if (locations != null) {
          locations.add(new JSONLocation(loc[0], loc[1], loc[2], loc[3]));
        }
        c = x.nextClean();
        if (c == 0) {
          throw x.syntaxError("Expected a ',' or ']'");
        }
        if (c == ']') {
          break;
        }
        if (c != ',') {
          throw x.syntaxError("Expected a ',' or ']'");
        }
        if (x.nextClean() == ']') {
          // Trailing comma.
          break;
        }
        x.back();
      }
    }
    if (x.recordLocations) {
      location = new JSONLocation(startLine, startColumn, x.getLine(), x.getColumn());
    }
  }

  /**
   * Parses an array from text.
   *
   * @param source The JSON text.
   */
  public JSONArray(String source) {
    this(new JSONTokener(source));
  }

  /**
   * Array holding the items of the collection.
   *
   * @param collection The items.
   */
  public JSONArray(Collection<?> collection) {
    if (collection != null) {
      for (Object o : collection) {
        list.add(JSONObject.wrap(o));
      }
    }
  }

  /**
   * Array holding the items of a Java array.
   *
   * @param array A Java array.
   * @throws JSONException if the value is not an array.
   */
  public JSONArray(Object array) {
    if (array == null || !array.getClass().isArray()) {
      throw new JSONException("JSONArray initial value should be a string or collection or array.");
    }
    int length = java.lang.reflect.Array.getLength(array);
    for (int i = 0; i < length; i++) {
      list.add(JSONObject.wrap(java.lang.reflect.Array.get(array, i)));
    }
  }

  /**
   * @return The location of this array in the parsed text, <code>null</code> if not parsed.
   */
  public JSONLocation getLocation() {
    return location;
  }

  /**
   * @param index The item index.
   * @return The location of the item in the parsed text, <code>null</code> if unknown.
   */
  public JSONLocation getLocation(int index) {
    return locations != null && index >= 0 && index < locations.size() ? locations.get(index) : null;
  }

  /**
   * Appends a value.
   *
   * @param value The value.
   * @return This array.
   */
  public JSONArray put(Object value) {
    JSONObject.testValidity(value);
    list.add(JSONObject.wrap(value));
    if (locations != null) {
      locations.add(null);
    }
    return this;
  }

  /**
   * @param index The index.
   * @return The item, <code>null</code> if out of range.
   */
  public Object opt(int index) {
    return index >= 0 && index < list.size() ? list.get(index) : null;
  }

  /**
   * @param index The index.
   * @return The item.
   * @throws JSONException if out of range.
   */
  public Object get(int index) {
    Object value = opt(index);
    if (value == null) {
      throw new JSONException("JSONArray[" + index + "] not found.");
    }
    return value;
  }

  /**
   * @param index The index.
   * @return The string item.
   * @throws JSONException if missing or not a string.
   */
  public String getString(int index) {
    Object value = get(index);
    if (value instanceof String) {
      return (String) value;
    }
    throw new JSONException("JSONArray[" + index + "] is not a string.");
  }

  /**
   * @return The number of items.
   */
  public int length() {
    return list.size();
  }

  /**
   * @return <code>true</code> if there is no item.
   */
  public boolean isEmpty() {
    return list.isEmpty();
  }

  @Override
  public Iterator<Object> iterator() {
    return list.iterator();
  }

  void write(Writer w, int indentFactor, int indent) throws IOException {
    w.write('[');
    int newIndent = indent + indentFactor;
    // Each item goes on its own indented line whenever indentFactor is above zero, even when there
    // is only one: toString(2) of ["a"] gives "[\n  \"a\"\n]" here, while org.json writes a
    // one-item array on a single line as ["a"].
    for (int i = 0; i < list.size(); i++) {
      if (i > 0) {
        w.write(',');
      }
      if (indentFactor > 0) {
        w.write('\n');
      }
      JSONObject.indent(w, newIndent);
      JSONObject.writeValue(w, list.get(i), indentFactor, newIndent);
    }
    if (indentFactor > 0 && !list.isEmpty()) {
      w.write('\n');
      JSONObject.indent(w, indent);
    }
    w.write(']');
  }

  /**
   * @param indentFactor Spaces added for each level.
   * @return The array as indented JSON text.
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
