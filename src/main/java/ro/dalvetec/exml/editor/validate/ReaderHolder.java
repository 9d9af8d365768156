/*
 * Stores a reader over one part of a document together with where that part starts, as a line, a
 * column and an offset. All fields are final, so a holder does not change after it is made. The
 * holder only stores these values; shifting the reported positions is left to the code that reads
 * them.
 */
package ro.dalvetec.exml.editor.validate;

import ro.dalvetec.basic.io.NonCloseableReader;

/**
 * One part of a document validated on its own (an embedded fragment), with where the part
 * starts in the document, so the problems found in it are moved to their place.
 */
public class ReaderHolder {

  /**
   * The content of the part.
   */
  private final NonCloseableReader reader;

  /**
   * The line where the part starts, 0 for the document start.
   */
  private final int line;

  /**
   * The column where the part starts, 0 for the line start.
   */
  private final int column;

  /**
   * The offset where the part starts.
   */
  private final int offset;

  /**
   * Creates a holder for a whole document.
   *
   * @param reader The content.
   */
  public ReaderHolder(NonCloseableReader reader) {
    this(reader, 0, 0, 0);
  }

  /**
   * Constructor.
   *
   * @param reader The content of the part.
   * @param line The line where the part starts, 0 for the document start.
   * @param column The column where the part starts, 0 for the line start.
   * @param offset The offset where the part starts.
   */
  public ReaderHolder(NonCloseableReader reader, int line, int column, int offset) {
    // The values are stored as given; negative values are not rejected.
    this.reader = reader;
    this.line = line;
    this.column = column;
    this.offset = offset;
  }

  /**
   * @return The content of the part.
   */
  public NonCloseableReader getReader() {
    return reader;
  }

  /**
   * @return The line where the part starts, 0 for the document start.
   */
  public int getLine() {
    return line;
  }

  /**
   * @return The column where the part starts, 0 for the line start.
   */
  public int getColumn() {
    return column;
  }

  /**
   * @return The offset where the part starts.
   */
  public int getOffset() {
    return offset;
  }
}
