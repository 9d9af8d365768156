package ro.dalvetec.exml.editor.eb.scroll;

import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * Keeps a start element and the end element with the greatest offset seen so far.
 */
public class ElementSelection {
  /** The start element. */
  private AuthorElement startElement;
  /** Offset matching endElement. */
  private int offset= -1;
  /** The end element. */
  private AuthorElement endElement;

  /**
   * Range start element.
   * @return the start element.
   */
  public AuthorElement getStartElement() {
    return startElement;
  }

  /**
   * Range end element.
   * @return the element recorded with the greatest offset.
   */
  public AuthorElement getEndElement() {
    return endElement;
  }

  /**
   * Offset recorded with {@link ElementSelection#getEndElement()}.
   * 
   * @return the greatest offset seen, or -1.
   */
  public int getOffset() {
    return offset;
  }
  
  /**
   * Sets the start element.
   * @param startElement The start element.
   */
  public void setStartElement(AuthorElement startElement) {
    this.startElement= startElement;
  }
  
  /**
   * Updates the end, if the given offset is greater than the current one.
   * @param endElement The end element.
   * @param offset The offset.
   */
  public void updateEnd(AuthorElement endElement, int offset) {
    // Only a strictly greater offset replaces the end, so on equal offsets the first recorded
    // element wins. Any offset of 0 or more replaces the initial -1.
    if(offset > this.offset) {
      this.endElement= endElement;
      this.offset= offset;
    }
  }
}
