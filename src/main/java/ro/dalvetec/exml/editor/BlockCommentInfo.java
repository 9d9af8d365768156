/*
 * Holds the pair of strings that open and close a block comment of a language; both are set once
 * at construction and never change.
 */
package ro.dalvetec.exml.editor;

/**
 * The delimiters of a block comment of a language.
 */
public class BlockCommentInfo {

  /** The start delimiter. */
  private final String start;

  /** The end delimiter. */
  private final String end;

  /**
   * Constructor.
   *
   * @param start The start delimiter.
   * @param end The end delimiter.
   */
  public BlockCommentInfo(String start, String end) {
    this.start = start;
    this.end = end;
  }

  /**
   * @return The start delimiter.
   */
  public String getStart() {
    return start;
  }

  /**
   * @return The end delimiter.
   */
  public String getEnd() {
    return end;
  }
}
