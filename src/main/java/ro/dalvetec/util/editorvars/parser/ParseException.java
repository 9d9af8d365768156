/*
 * Checked exception for a malformed variable expression. It carries the offset of the problem,
 * counted in the text of the parser that raised it.
 */
package ro.dalvetec.util.editorvars.parser;

/**
 * An editor variable expression is not well formed.
 */
public class ParseException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * The offset in the expression where the problem was found.
   */
  private final int offset;

  /**
   * @param message The problem.
   * @param offset The offset in the expression where the problem was found.
   */
  public ParseException(String message, int offset) {
    super(message);
    this.offset = offset;
  }

  /**
   * @return The offset in the expression where the problem was found.
   */
  public int getOffset() {
    return offset;
  }
}
