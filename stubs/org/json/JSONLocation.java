/*
 * Stands in for the patched org.json's JSONLocation: the place in the parsed text where a JSON
 * value (or a syntax error) starts and ends. Lines and columns are 1-based, the end is the last
 * character of the value; -1 marks an unknown coordinate.
 */
package org.json;

/**
 * Source location of a parsed JSON value or of a parse error.
 */
public class JSONLocation {

  /**
   * Location of a value that was not parsed from text.
   */
  static final JSONLocation UNKNOWN = new JSONLocation(-1, -1, -1, -1);

  private final int line;
  private final int column;
  private final int endLine;
  private final int endColumn;

  /**
   * @param line Start line, 1-based.
   * @param column Start column, 1-based.
   * @param endLine End line.
   * @param endColumn End column, of the last character.
   */
  public JSONLocation(int line, int column, int endLine, int endColumn) {
    this.line = line;
    this.column = column;
    this.endLine = endLine;
    this.endColumn = endColumn;
  }

  /**
   * @return The start line, -1 if unknown.
   */
  public int getLine() {
    return line;
  }

  /**
   * @return The start column, -1 if unknown.
   */
  public int getColumn() {
    return column;
  }

  /**
   * @return The end line, -1 if unknown.
   */
  public int getEndLine() {
    return endLine;
  }

  /**
   * @return The end column, -1 if unknown.
   */
  public int getEndColumn() {
    return endColumn;
  }

  @Override
  public String toString() {
    return line + ":" + column + "-" + endLine + ":" + endColumn;
  }
}
