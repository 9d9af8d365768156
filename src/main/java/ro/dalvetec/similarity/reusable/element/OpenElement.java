package ro.dalvetec.similarity.reusable.element;

/**
 * Mutable state of one open tracked element, from its start tag to its end tag: where it began and
 * the text collected so far. This includes the text of nested elements.
 */
class OpenElement {
  /** The line of the open element. */
  private int line;

  /** The column of the open element. */
  private int column;

  /** The current collected text (from nested tags). */
  private StringBuilder text;

  /**
   * Constructor.
   * 
   * @param line The line.
   * @param column The column.
   * @param text The text.
   */
  public OpenElement(int line, int column, StringBuilder text) {
    this.line = line;
    this.column = column;
    this.text = text;
  }

  /**
   * Get the line of the open element.
   * 
   * @return The line where the element start.
   */
  public int getLine() {
    return line;
  }

  /**
   * Get the colum of the open element.
   * 
   * @return The column where the element start.
   */
  public int getColumn() {
    return column;
  }

  /**
   * Get the text of the open element.
   * 
   * @return The text.
   */
  public StringBuilder getText() {
    return text;
  }

  /**
   * Set the text of the open element.
   * 
   * @param text The new text.
   */
  public void setText(StringBuilder text) {
    this.text = text;
  }
}
