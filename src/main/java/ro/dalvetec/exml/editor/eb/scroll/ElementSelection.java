package ro.dalvetec.exml.editor.eb.scroll;

import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * Keeps a start element and the end element with the greatest line seen so far.
 */
public class ElementSelection {
  /** The start element. */
  private AuthorElement startElement;
  /** Line matching endElement. */
  private int endLine= -1;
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
   * @return the element recorded with the greatest line.
   */
  public AuthorElement getEndElement() {
    return endElement;
  }

  /**
   * Line recorded with {@link ElementSelection#getEndElement()}.
   * 
   * @return the greatest line seen, or -1.
   */
  public int getEndLine() {
    return endLine;
  }
  
  /**
   * Sets the start element.
   * @param startElement The start element.
   */
  public void setStartElement(AuthorElement startElement) {
    this.startElement= startElement;
  }
  
  /**
   * Updates the end, if the given line is greater than the current one.
   * @param endElement The end element.
   * @param line The line of the element.
   */
  public void updateEnd(AuthorElement endElement, int line) {
    // Only a strictly greater line replaces the end, so on equal lines the first recorded
    // element wins. Any line of 0 or more replaces the initial -1.
    if(line > this.endLine) {
      this.endElement= endElement;
      this.endLine= line;
    }
  }
}
