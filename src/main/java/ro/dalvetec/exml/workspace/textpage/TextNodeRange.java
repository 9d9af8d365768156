/*
 * Holds a start and end line and column exactly as given, unchanged after construction; no check
 * is made that the end follows the start.
 */
package ro.dalvetec.exml.workspace.textpage;

import ro.dalvetec.exml.workspace.api.editor.page.text.xml.WSXMLTextNodeRange;

/**
 * The range of the text of an XML node.
 */
public class TextNodeRange implements WSXMLTextNodeRange {

  private final int startLine;
  private final int startColumn;
  private final int endLine;
  private final int endColumn;

  /**
   * @param startLine The line where the node starts, 1 based.
   * @param startColumn The column where the node starts, 1 based.
   * @param endLine The line where the node ends.
   * @param endColumn The column where the node ends.
   */
  public TextNodeRange(int startLine, int startColumn, int endLine, int endColumn) {
    this.startLine = startLine;
    this.startColumn = startColumn;
    this.endLine = endLine;
    this.endColumn = endColumn;
  }

  @Override
  public int getStartLine() {
    return startLine;
  }

  @Override
  public int getStartColumn() {
    return startColumn;
  }

  @Override
  public int getEndLine() {
    return endLine;
  }

  @Override
  public int getEndColumn() {
    return endColumn;
  }

  @Override
  public String toString() {
    return startLine + ":" + startColumn + "-" + endLine + ":" + endColumn;
  }
}
