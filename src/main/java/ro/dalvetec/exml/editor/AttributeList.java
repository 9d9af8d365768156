/*
 * Wraps SAX attributes so callers read each attribute's qualified name and value by index, from 0
 * to getLength() - 1. A null Attributes is accepted and counts as zero attributes.
 */
package ro.dalvetec.exml.editor;

import org.xml.sax.Attributes;

/**
 * The attributes of an element, by index, with their qualified names.
 */
public class AttributeList {

  /**
   * The attributes.
   */
  private final Attributes attributes;

  /**
   * Constructor.
   *
   * @param attributes The SAX attributes.
   */
  public AttributeList(Attributes attributes) {
    this.attributes = attributes;
  }

  /**
   * @return The number of attributes.
   */
  public int getLength() {
    // A null wrapped Attributes reports 0, so a loop from 0 to getLength() runs no times.
    return attributes != null ? attributes.getLength() : 0;
  }

  /**
   * @param index The index.
   *
   * @return The qualified name of the attribute.
   */
  public String getName(int index) {
    // Uses the qualified name, with its prefix when it has one, rather than the local name or the
    // namespace URI.
    return attributes.getQName(index);
  }

  /**
   * @param index The index.
   *
   * @return The value of the attribute.
   */
  public String getValue(int index) {
    return attributes.getValue(index);
  }
}
