/*
 * Holds an opening and a closing delimiter that bound a foldable region. Both fields are public
 * and mutable, so code holding the object can change them at any time.
 */
package ro.dalvetec.exml.editor;

/**
 * A pair of delimiters that open and close a foldable region (for example "BEGIN" and "END").
 */
public class PairOptions {

  /**
   * The opening delimiter.
   */
  public String open;

  /**
   * The closing delimiter.
   */
  public String close;

  /**
   * Constructor.
   *
   * @param open The opening delimiter.
   * @param close The closing delimiter.
   */
  public PairOptions(String open, String close) {
    this.open = open;
    this.close = close;
  }
}
