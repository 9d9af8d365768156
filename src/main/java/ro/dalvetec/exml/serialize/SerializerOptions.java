/*
 * Holds the settings DomSerializer reads: the encoding and whether to indent are fixed at
 * construction, while the declaration, the indent width and whitespace handling can be changed
 * afterwards.
 */
package ro.dalvetec.exml.serialize;

/**
 * The options of a {@link DomSerializer}: the output method, the encoding and how the output is
 * laid out.
 */
public class SerializerOptions {

  private final String method;
  private final String encoding;
  private final boolean indent;
  /**
   * False by default, so a declaration is written when a document is serialized.
   */
  private boolean omitXmlDeclaration;
  /**
   * Spaces per nesting level, used only when indenting.
   */
  private int indentSize = 2;
  /**
   * False by default, so when indenting, whitespace-only text between elements is dropped and
   * replaced by the indentation.
   */
  private boolean preserveWhitespace;

  /**
   * Constructor.
   *
   * @param method   The output method ("xml").
   * @param encoding The encoding named in the XML declaration.
   * @param indent   <code>true</code> to indent the elements.
   */
  public SerializerOptions(String method, String encoding, boolean indent) {
    this.method = method;
    this.encoding = encoding;
    this.indent = indent;
  }

  public String getMethod() {
    return method;
  }

  public String getEncoding() {
    return encoding;
  }

  public boolean isIndent() {
    return indent;
  }

  public boolean isOmitXmlDeclaration() {
    return omitXmlDeclaration;
  }

  public void setOmitXmlDeclaration(boolean omitXmlDeclaration) {
    this.omitXmlDeclaration = omitXmlDeclaration;
  }

  public int getIndentSize() {
    return indentSize;
  }

  public void setIndentSize(int indentSize) {
    this.indentSize = indentSize;
  }

  /**
   * @return <code>true</code> to keep whitespace-only text as it is, even when indenting.
   */
  public boolean isPreserveWhitespace() {
    return preserveWhitespace;
  }

  public void setPreserveWhitespace(boolean preserveWhitespace) {
    this.preserveWhitespace = preserveWhitespace;
  }
}
