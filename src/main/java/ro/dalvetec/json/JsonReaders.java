/*
 * Checks JSON or JSON Lines text for syntax and turns a JSON document into a simple XML string.
 * Both methods first read the whole input into a string. normalize calls the recursive write,
 * which builds the XML through startTag, endTag and indent. A level of -1 turns indentation off
 * and is passed unchanged down the recursion; a level from 0 upward counts two-space steps.
 */
package ro.dalvetec.json;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.json.oxygen.JSONUtil;

import ro.dalvetec.basic.io.IOUtil;

/**
 * Reads JSON documents: checks them, and gives their XML form for the XML tools (Schematron).
 */
public class JsonReaders {

  /**
   * The root element of the XML form.
   */
  public static final String ROOT = "JSON";

  /**
   * The element of an array item that has no member name.
   */
  public static final String ARRAY_ITEM = "array";

  /**
   * Private constructor.
   */
  private JsonReaders() {
  }

  /**
   * Parses a JSON document (one instance, or one per line for JSON Lines).
   *
   * @param systemID The system ID of the document.
   * @param reader The document.
   *
   * @throws JSONException For a syntax error, with its line and column.
   * @throws IOException If the document cannot be read.
   */
  public static void validate(String systemID, Reader reader) throws IOException {
    String text = IOUtil.read(reader).toString();
    // The extension test ignores case, so "data.JSONL" is also read as JSON Lines.
    if (systemID != null && systemID.toLowerCase().endsWith(".jsonl")) {
      JSONTokener tokener = new JSONTokener(text);
      // nextClean skips whitespace and returns 0 at the end of the text. back puts the character
      // it found back, so nextValue parses the value from its first character. Text that is empty
      // or only whitespace passes with no value read.
      while (tokener.nextClean() != 0) {
        tokener.back();
        tokener.nextValue();
      }
    } else {
      // The parsed value is thrown away; only a JSONException from a syntax error matters here.
      JSONUtil.createJsonInstance(new JSONTokener(text), false);
    }
  }

  /**
   * Gives the XML form of a JSON document: a <code>JSON</code> root; an object member is an
   * element named by its (escaped) name; an array repeats the element of its member, or
   * <code>array</code> for an item of an array; a scalar is the text of its element.
   *
   * @param reader The JSON document.
   * @param escapeNames <code>true</code> to escape the member names that are not XML names.
   * @param keepOrder <code>true</code> to write the members in document order, <code>false</code>
   * for sorted by name.
   * @param indent <code>true</code> to indent the XML.
   *
   * @return The XML form.
   *
   * @throws IOException If the document cannot be read; a syntax error is its cause.
   */
  public static Reader normalize(Reader reader, boolean escapeNames, boolean keepOrder, boolean indent)
      throws IOException {
    Object value;
    try {
      value = JSONUtil.createJsonInstance(new JSONTokener(IOUtil.read(reader).toString()), false);
    } catch (JSONException e) {
      throw new IOException(e.getMessage(), e);
    }
    StringBuilder xml = new StringBuilder();
    // A root array gets an explicit JSON element with its items inside as array elements. For
    // [1,2] the result is <JSON><array>1</array><array>2</array></JSON>.
    if (value instanceof JSONArray) {
      startTag(xml, ROOT, indent ? 0 : -1);
      write(xml, ARRAY_ITEM, value, escapeNames, keepOrder, indent ? 1 : -1);
      endTag(xml, ROOT, indent ? 0 : -1, true);
    } else {
      write(xml, ROOT, value, escapeNames, keepOrder, indent ? 0 : -1);
    }
    return new StringReader(xml.toString());
  }

  /**
   * Writes a value as the element(s) of a name.
   */
  private static void write(StringBuilder xml, String name, Object value, boolean escapeNames,
      boolean keepOrder, int level) {
    // An array writes no element of its own. Each item repeats the member's element, so
    // {"a":[1,2]} gives <a>1</a><a>2</a>, and {"a":[]} writes nothing for a.
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      for (int i = 0; i < array.length(); i++) {
        Object item = array.opt(i);
        // An array nested in an array needs a wrapper. For {"a":[[1]]}, the result is
        // <a><array>1</array></a>.
        if (item instanceof JSONArray) {
          startTag(xml, name, level);
          write(xml, ARRAY_ITEM, item, escapeNames, keepOrder, level < 0 ? -1 : level + 1);
          endTag(xml, name, level, true);
        } else {
          write(xml, name, item, escapeNames, keepOrder, level);
        }
      }
      return;
    }
    startTag(xml, name, level);
    if (value instanceof JSONObject) {
      JSONObject object = (JSONObject) value;
      // When order is not kept, the TreeSet sorts names by String order, so "B" comes before "a".
      Iterator<String> keys = keepOrder ? object.keySet().iterator()
          : new java.util.TreeSet<String>(object.keySet()).iterator();
      while (keys.hasNext()) {
        String key = keys.next();
        String element = escapeNames ? JSONUtil.escapeIllegalXMLChars(key) : key;
        write(xml, element, object.opt(key), escapeNames, keepOrder, level < 0 ? -1 : level + 1);
      }
      endTag(xml, name, level, true);
    } else {
      // Null and JSONObject.NULL give an empty element, such as <a></a>.
      if (value != null && value != JSONObject.NULL) {
        xml.append(escape(String.valueOf(value)));
      }
      // Without children, the closing tag stays on the same line as the text, giving <a>1</a>.
      endTag(xml, name, level, false);
    }
  }

  /**
   * Starts an element.
   */
  private static void startTag(StringBuilder xml, String name, int level) {
    indent(xml, level);
    xml.append('<').append(name).append('>');
  }

  /**
   * Ends an element.
   */
  private static void endTag(StringBuilder xml, String name, int level, boolean hasChildren) {
    if (hasChildren) {
      indent(xml, level);
    }
    xml.append("</").append(name).append('>');
  }

  /**
   * Indents a line.
   */
  private static void indent(StringBuilder xml, int level) {
    // A newline is added only if the builder already has text, so the XML never starts with an
    // empty line.
    if (level >= 0) {
      if (xml.length() > 0) {
        xml.append('\n');
      }
      for (int i = 0; i < level; i++) {
        xml.append("  ");
      }
    }
  }

  /**
   * @return The text escaped for XML content.
   */
  private static String escape(String text) {
    // The "&" is replaced first. Done later, the "&" in the "&lt;" just written would become
    // "&amp;lt;".
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
