/*
 * Converts one SAC lexical unit to a whole number of pixels at 96 per inch. It uses the given font
 * size for em and ex and the given reference length for percentages.
 */
package ro.dalvetec.ecss.css;

import org.w3c.css.sac.LexicalUnit;

/**
 * Converts CSS lengths to pixels (96 pixels to the inch).
 */
public class LengthConverter {
  /**
   * Utility class.
   */
  private LengthConverter() {
  }

  /**
   * @param unit A length.
   * @param fontSize The font size in pixels, for em and ex.
   * @param referenceLength The length percentages refer to, in pixels.
   * @return The length in pixels; 0 for what is not a length.
   */
  public static int toPixels(LexicalUnit unit, int fontSize, int referenceLength) {
    if (unit == null) {
      return 0;
    }
    float v;
    switch (unit.getLexicalUnitType()) {
      case LexicalUnit.SAC_INTEGER:
        // Integers are taken as pixels as they are, without rounding.
        return unit.getIntegerValue();
      case LexicalUnit.SAC_REAL:
      case LexicalUnit.SAC_PIXEL:
        v = unit.getFloatValue();
        break;
      case LexicalUnit.SAC_POINT:
        // Points are 1/72 inch, so 12pt gives 12 * 96 / 72 = 16 pixels; likewise a pica gives 16
        // pixels and 2.54cm gives 96.
        v = unit.getFloatValue() * 96f / 72f;
        break;
      case LexicalUnit.SAC_PICA:
        v = unit.getFloatValue() * 16f;
        break;
      case LexicalUnit.SAC_INCH:
        v = unit.getFloatValue() * 96f;
        break;
      case LexicalUnit.SAC_CENTIMETER:
        v = unit.getFloatValue() * 96f / 2.54f;
        break;
      case LexicalUnit.SAC_MILLIMETER:
        v = unit.getFloatValue() * 96f / 25.4f;
        break;
      case LexicalUnit.SAC_EM:
        v = unit.getFloatValue() * fontSize;
        break;
      case LexicalUnit.SAC_EX:
        // An ex is taken as half the font size: with a 16 pixel font, 3ex gives 24.
        v = unit.getFloatValue() * fontSize / 2f;
        break;
      case LexicalUnit.SAC_PERCENTAGE:
        v = unit.getFloatValue() * referenceLength / 100f;
        break;
      default:
        return 0;
    }
    // Rounded to the nearest pixel, so 0.5px gives 1.
    return Math.round(v);
  }
}
