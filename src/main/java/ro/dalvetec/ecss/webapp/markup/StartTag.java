/*
 * A handle on an open start tag: each call writes directly to the MarkupWriter's output, so
 * attributes must come before end or endEmpty, and anything written through the writer in between
 * lands inside the tag.
 */
package ro.dalvetec.ecss.webapp.markup;

import java.io.IOException;

/**
 * The start tag being written by a {@link MarkupWriter}: attributes are added, then it is ended.
 */
public class StartTag {
  /**
   * The writer.
   */
  private final MarkupWriter writer;

  /**
   * @param writer The writer.
   */
  StartTag(MarkupWriter writer) {
    this.writer = writer;
  }

  /**
   * @param name The attribute name.
   * @param value The value, escaped as it is written; <code>null</code> writes nothing.
   * @return This tag.
   * @throws IOException When writing fails.
   */
  public StartTag attribute(String name, String value) throws IOException {
    // A null value skips the whole attribute, name included; an empty string still writes name="".
    if (value != null) {
      writer.out.write(' ');
      writer.out.write(name);
      writer.out.write("=\"");
      writer.out.write(MarkupWriter.escape(value, true));
      writer.out.write('"');
    }
    return this;
  }

  /**
   * @param name The attribute name.
   * @param value The value.
   * @return This tag.
   * @throws IOException When writing fails.
   */
  public StartTag intAttribute(String name, int value) throws IOException {
    // Digits with a leading minus for negatives, so the value never needs escaping.
    return attribute(name, Integer.toString(value));
  }

  /**
   * Closes the start tag; the content of the element follows.
   * 
   * @throws IOException When writing fails.
   */
  public void end() throws IOException {
    writer.out.write('>');
  }

  /**
   * Closes the tag as an empty element.
   * 
   * @throws IOException When writing fails.
   */
  public void endEmpty() throws IOException {
    writer.out.write("/>");
  }
}
