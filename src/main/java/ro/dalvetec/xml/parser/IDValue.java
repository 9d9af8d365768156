/*
 * An immutable record of one ID value together with where it was declared: the document's system
 * ID and a 1-based line and column.
 */
package ro.dalvetec.xml.parser;

/**
 * An ID value declared in a document, with where it is declared.
 */
public class IDValue {

  /**
   * The ID value.
   */
  private final String value;

  /**
   * The system ID of the document.
   */
  private final String systemID;

  /**
   * The line, 1-based.
   */
  private final int line;

  /**
   * The column, 1-based.
   */
  private final int column;

  /**
   * Constructor.
   *
   * @param value The ID value.
   * @param systemID The system ID of the document.
   * @param line The line, 1-based.
   * @param column The column, 1-based.
   */
  public IDValue(String value, String systemID, int line, int column) {
    this.value = value;
    this.systemID = systemID;
    this.line = line;
    this.column = column;
  }

  /**
   * @return The ID value.
   */
  public String getValue() {
    return value;
  }

  /**
   * @return The system ID of the document.
   */
  public String getSystemID() {
    return systemID;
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

  @Override
  public String toString() {
    // Only the bare value is returned, so string concatenation and list display show the ID
    // without its location.
    return value;
  }
}
