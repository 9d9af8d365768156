/*
 * Locates a context node by the line and column where it starts. Both numbers are stored without a
 * range check, so the 1-based convention depends on the callers that build and read them.
 */
package ro.dalvetec.exml.editor.xmleditor.operations.context;

/**
 * The node that starts at a line and column of the document.
 */
public class LineColumnContextNodeInfo implements ContextNodeInfo {

  /**
   * The line, 1-based.
   */
  private final int line;

  /**
   * The column, 1-based.
   */
  private final int column;

  /**
   * @param line The line, 1-based.
   * @param column The column, 1-based.
   */
  public LineColumnContextNodeInfo(int line, int column) {
    this.line = line;
    this.column = column;
  }

  /**
   * @return The line, 1-based.
   */
  public int getLine() {
    return line;
  }

  /**
   * @return The column, 1-based.
   */
  public int getColumn() {
    return column;
  }
}
