/*
 * Keeps the min-width and max-width of a media query as raw text and converts them to pixels on
 * demand. The text is wrapped as a SAC string unit, parsed by LexicalUnitConverter and measured by
 * LengthConverter with a 16 pixel font.
 */
package ro.dalvetec.ecss.css;

import org.w3c.css.sac.LexicalUnit;
import org.w3c.flute.parser.LexicalUnitImpl;

import ro.dalvetec.ecss.css.functions.LexicalUnitConverter;

/**
 * The width conditions of the media query a CSS rule is in, like (max-width: 600px).
 */
public class MediaQueryInfo {
  /**
   * The font size lengths in em refer to, in pixels.
   */
  private static final int FONT_SIZE = 16;
  /**
   * The minimum width, like "600px", or <code>null</code>.
   */
  private final String minWidth;
  /**
   * The maximum width, like "600px", or <code>null</code>.
   */
  private final String maxWidth;

  /**
   * @param minWidth The minimum width, or <code>null</code>.
   * @param maxWidth The maximum width, or <code>null</code>.
   */
  public MediaQueryInfo(String minWidth, String maxWidth) {
    this.minWidth = minWidth;
    this.maxWidth = maxWidth;
  }

  /**
   * @return The minimum width, or <code>null</code>.
   */
  public String getMinWidth() {
    return minWidth;
  }

  /**
   * @return The maximum width, or <code>null</code>.
   */
  public String getMaxWidth() {
    return maxWidth;
  }

  /**
   * @return The minimum width in pixels, or -1 when there is none or it is not a length.
   */
  public int getMinWidthPx() {
    return toPixels(minWidth);
  }

  /**
   * @return The maximum width in pixels, or -1 when there is none or it is not a length.
   */
  public int getMaxWidthPx() {
    return toPixels(maxWidth);
  }

  /**
   * @param length A CSS length, or <code>null</code>.
   * @return It in pixels, or -1.
   */
  private static int toPixels(String length) {
    if (length == null) {
      return -1;
    }
    // The text is parsed again on every call; for example "37.5em" becomes an em unit of 37.5,
    // which is 600 pixels.
    LexicalUnit unit = LexicalUnitConverter.convert(LexicalUnitImpl.createString(-1, -1, null, length));
    // A string that did not parse as a number or length, such as "auto", gives -1. So does a
    // percentage, which has no reference width here.
    if (unit.getLexicalUnitType() == LexicalUnit.SAC_STRING_VALUE
        || unit.getLexicalUnitType() == LexicalUnit.SAC_PERCENTAGE) {
      return -1;
    }
    // A bare number such as "600" becomes a real unit and counts as 600 pixels.
    return LengthConverter.toPixels(unit, FONT_SIZE, 0);
  }
}
