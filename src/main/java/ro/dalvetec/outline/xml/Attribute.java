/*
 * Holds one attribute read from a start tag: its qualified name, the resolved namespace, the value
 * as written, and the absolute document offsets that bound the value without its quotes.
 */
package ro.dalvetec.outline.xml;

/**
 * An attribute of a start tag, with the offsets of its value in the document.
 */
public class Attribute {

  private final String qName;
  private final String namespace;
  private final String value;
  private final int valueStartOffset;
  private final int valueEndOffset;

  /**
   * Constructor.
   *
   * @param qName The qualified name.
   * @param namespace The namespace, <code>null</code> for none.
   * @param value The value.
   * @param valueStartOffset The offset of the first character of the value.
   * @param valueEndOffset The offset after the last character of the value.
   */
  public Attribute(String qName, String namespace, String value, int valueStartOffset,
      int valueEndOffset) {
    this.qName = qName;
    this.namespace = namespace;
    this.value = value;
    this.valueStartOffset = valueStartOffset;
    this.valueEndOffset = valueEndOffset;
  }

  /**
   * @return The qualified name.
   */
  public String getQName() {
    return qName;
  }

  /**
   * @return The name without its prefix.
   */
  public String getLocalName() {
    // The prefix is everything before the first colon: 'xlink:href' gives 'href', and a name with
    // no colon is returned whole.
    int colon = qName.indexOf(':');
    return colon == -1 ? qName : qName.substring(colon + 1);
  }

  /**
   * @return The namespace, <code>null</code> for none.
   */
  public String getNamespace() {
    return namespace;
  }

  /**
   * @return The value.
   */
  public String getValue() {
    return value;
  }

  /**
   * @return The offset of the first character of the value.
   */
  public int getValueStartOffset() {
    return valueStartOffset;
  }

  /**
   * @return The offset after the last character of the value.
   */
  public int getValueEndOffset() {
    // Together with the start offset this selects the value's text in the document; their
    // difference is the value's length.
    return valueEndOffset;
  }
}
