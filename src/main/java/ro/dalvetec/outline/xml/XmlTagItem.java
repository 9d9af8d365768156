/*
 * Makes an outline item of kind 1 for an XML element whose range covers only its start tag, which
 * is the text AttributeUtil reads attributes from.
 */
package ro.dalvetec.outline.xml;

import ro.dalvetec.outline.item.TokenItem;

/**
 * An item of the outline of an XML document: an element, from its start tag.
 */
public class XmlTagItem extends TokenItem {

  /**
   * Constructor.
   *
   * @param name The qualified name of the element.
   * @param startOffset The offset of the start tag.
   * @param endOffset The offset after the start tag.
   * @param line The line of the start tag, 0 based.
   * @param column The column of the start tag, 0 based.
   */
  public XmlTagItem(String name, int startOffset, int endOffset, int line, int column) {
    super(1, name, startOffset, endOffset, line, column);
  }
}
