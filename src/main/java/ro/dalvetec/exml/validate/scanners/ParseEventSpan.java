/*
 * Holds, without change after construction, where one parse event sits in a document. Its start is
 * the line and column reached by the previous event and its end is where this event ends, together
 * with the document's system ID; a start of -1 means the previous position was not known.
 */
package ro.dalvetec.exml.validate.scanners;

/**
 * The span of a parse event in a document: from the end of the previous event to the end of this
 * one.
 */
public class ParseEventSpan {

  /** The start line, -1 if unknown. */
  private final int startLine;
  /** The end line. */
  private final int endLine;
  /** The start column, -1 if unknown. */
  private final int startColumn;
  /** The end column. */
  private final int endColumn;
  /** The system ID of the document. */
  private final String systemId;

  /**
   * Constructor.
   *
   * @param startLine The start line, -1 if unknown.
   * @param endLine The end line.
   * @param startColumn The start column, -1 if unknown.
   * @param endColumn The end column.
   * @param systemId The system ID of the document.
   */
  public ParseEventSpan(int startLine, int endLine, int startColumn, int endColumn, String systemId) {
    // Values are stored as given, with no range check, so a caller must itself pass -1 for an
    // unknown start.
    this.startLine = startLine;
    this.endLine = endLine;
    this.startColumn = startColumn;
    this.endColumn = endColumn;
    this.systemId = systemId;
  }

  /** @return The start line, -1 if unknown. */
  public int getStartLine() {
    return startLine;
  }

  /** @return The end line. */
  public int getEndLine() {
    return endLine;
  }

  /** @return The start column, -1 if unknown. */
  public int getStartColumn() {
    return startColumn;
  }

  /** @return The end column. */
  public int getEndColumn() {
    return endColumn;
  }

  /** @return The system ID of the document. */
  public String getSystemId() {
    return systemId;
  }
}
