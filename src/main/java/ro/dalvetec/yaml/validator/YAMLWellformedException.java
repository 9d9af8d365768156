/*
 * Checked exception for YAML that is not well-formed, holding the 1-based line and column of the
 * problem, with the parser's error as the cause.
 */
package ro.dalvetec.yaml.validator;

/**
 * A YAML document is not well-formed; the line and column are 1-based.
 */
public class YAMLWellformedException extends Exception {

  /** The line, 1-based. */
  private final int line;
  /** The column, 1-based. */
  private final int column;

  /**
   * Constructor.
   *
   * @param message The message.
   * @param line The line, 1-based.
   * @param column The column, 1-based.
   * @param cause The cause.
   */
  public YAMLWellformedException(String message, int line, int column, Throwable cause) {
    super(message, cause);
    // YAMLValidator passes -1 for both values when the parser gives no position, so callers need
    // to check for -1.
    this.line = line;
    this.column = column;
  }

  /** @return The line, 1-based. */
  public int getLine() {
    return line;
  }

  /** @return The column, 1-based. */
  public int getColumn() {
    return column;
  }
}
