/*
 * Streams markup straight to a Writer, keeping no buffer and no record of open elements:
 * startElement returns a StartTag that writes attributes to the same out field, and callers must
 * close each start tag and element themselves, in order. Text and attribute values pass through
 * escape; element names and raw markup are written as given.
 */
package ro.dalvetec.ecss.webapp.markup;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes XML or HTML markup, escaping text and attribute values.
 */
public class MarkupWriter {
  /**
   * Where the markup goes.
   */
  final Writer out;

  /**
   * @param out Where the markup goes.
   */
  public MarkupWriter(Writer out) {
    this.out = out;
  }

  /**
   * Starts an element; add its attributes to the returned tag, then end it.
   * 
   * @param name The element name.
   * @return The start tag.
   * @throws IOException When writing fails.
   */
  public StartTag startElement(String name) throws IOException {
    out.write('<');
    out.write(name);
    return new StartTag(this);
  }

  /**
   * @param name The name of the element to close.
   * @throws IOException When writing fails.
   */
  public void endElement(String name) throws IOException {
    out.write("</");
    out.write(name);
    out.write('>');
  }

  /**
   * @param text Text, escaped as it is written.
   * @throws IOException When writing fails.
   */
  public void writeText(String text) throws IOException {
    // A null text throws NullPointerException inside escape.
    out.write(escape(text, false));
  }

  /**
   * @param markup Markup, written as it is.
   * @throws IOException When writing fails.
   */
  public void writeRaw(String markup) throws IOException {
    out.write(markup);
  }

  /**
   * @param text Text.
   * @param attribute <code>true</code> for an attribute value, where quotes are escaped too.
   * @return The escaped text.
   */
  static String escape(String text, boolean attribute) {
    // Replaces <, > and & everywhere, and " only in attribute values, which StartTag always wraps
    // in double quotes: a<"b gives a&lt;"b as text and a&lt;&quot;b as an attribute.
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '<') {
        sb.append("&lt;");
      } else if (c == '>') {
        sb.append("&gt;");
      } else if (c == '&') {
        sb.append("&amp;");
      } else if (c == '"' && attribute) {
        sb.append("&quot;");
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
