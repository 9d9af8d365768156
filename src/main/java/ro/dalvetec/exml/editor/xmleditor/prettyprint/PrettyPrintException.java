/*
 * Carries a formatting failure to the caller, either with the line and column where parsing
 * stopped or with the underlying exception and both positions set to -1.
 */
package ro.dalvetec.exml.editor.xmleditor.prettyprint;

/**
 * Thrown when a document cannot be formatted, with the position of the problem when known.
 */
public class PrettyPrintException extends Exception {

  /**
   * The line, 1-based, -1 if not known.
   */
  private final int lineNumber;

  /**
   * The column, 1-based, -1 if not known.
   */
  private final int columnNumber;

  /**
   * @param message The message.
   * @param lineNumber The line, -1 if not known.
   * @param columnNumber The column, -1 if not known.
   */
  public PrettyPrintException(String message, int lineNumber, int columnNumber) {
    super(message);
    // Positions are stored as given. PrettyPrinter passes SAX positions unchanged and YAML marks
    // already shifted to 1-based.
    this.lineNumber = lineNumber;
    this.columnNumber = columnNumber;
  }

  /**
   * @param message The message.
   * @param cause The cause.
   */
  public PrettyPrintException(String message, Throwable cause) {
    super(message, cause);
    // A wrapped cause never carries a position, so both values are -1.
    this.lineNumber = -1;
    this.columnNumber = -1;
  }

  /**
   * @return The line, -1 if not known.
   */
  public int getLineNumber() {
    return lineNumber;
  }

  /**
   * @return The column, -1 if not known.
   */
  public int getColumnNumber() {
    return columnNumber;
  }
}
