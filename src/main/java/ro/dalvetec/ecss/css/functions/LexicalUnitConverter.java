/*
 * Reads numbers and lengths out of SAC string units. convert trims and lowercases the text, tries
 * each suffix in UNITS, then tries a plain number. A match is wrapped in NumberUnit, a single
 * unchained unit that carries only a type, a float value and its unit text. Anything else is
 * returned unchanged.
 */
package ro.dalvetec.ecss.css.functions;

import java.util.Locale;

import org.w3c.css.sac.LexicalUnit;

/**
 * Converts string lexical units that hold a CSS number or length, like "200px", to the unit of
 * that number or length.
 */
public class LexicalUnitConverter {
  /**
   * The CSS units and their SAC types.
   */
  private static final Object[][] UNITS = {
    {"px", LexicalUnit.SAC_PIXEL}, {"pt", LexicalUnit.SAC_POINT}, {"pc", LexicalUnit.SAC_PICA},
    {"in", LexicalUnit.SAC_INCH}, {"cm", LexicalUnit.SAC_CENTIMETER}, {"mm", LexicalUnit.SAC_MILLIMETER},
    {"em", LexicalUnit.SAC_EM}, {"ex", LexicalUnit.SAC_EX}, {"%", LexicalUnit.SAC_PERCENTAGE}};

  /**
   * Utility class.
   */
  private LexicalUnitConverter() {
  }

  /**
   * @param unit A unit.
   * @return The number or length the string unit holds; any other unit, or a string that is not a
   * number or length, is returned as it is.
   */
  public static LexicalUnit convert(LexicalUnit unit) {
    // Only non-null string units that have text are parsed; every other unit passes through as the
    // same object.
    if (unit == null || unit.getLexicalUnitType() != LexicalUnit.SAC_STRING_VALUE || unit.getStringValue() == null) {
      return unit;
    }
    String s = unit.getStringValue().trim().toLowerCase(Locale.ENGLISH);
    for (Object[] u : UNITS) {
      String suffix = (String) u[0];
      // The first suffix that matches decides; for example " 200PX " becomes "200px" and then a
      // pixel unit of 200.
      if (s.endsWith(suffix)) {
        try {
          float value = Float.parseFloat(s.substring(0, s.length() - suffix.length()).trim());
          return new NumberUnit((Short) u[1], value, suffix);
        } catch (NumberFormatException e) {
          // Once a suffix matches, a failed number ends the search. So "margin", which ends in
          // "in", stays a string and is never tried as a plain number.
          return unit;
        }
      }
    }
    try {
      float value = Float.parseFloat(s);
      // A plain number such as "1.5" becomes a real unit with empty unit text.
      return new NumberUnit(LexicalUnit.SAC_REAL, value, "");
    } catch (NumberFormatException e) {
      return unit;
    }
  }

  /**
   * A number with its unit.
   */
  private static class NumberUnit implements LexicalUnit {
    /** The SAC type. */
    private final short type;
    /** The value. */
    private final float value;
    /** The unit text. */
    private final String dimension;

    /**
     * @param type The SAC type.
     * @param value The value.
     * @param dimension The unit text.
     */
    NumberUnit(short type, float value, String dimension) {
      this.type = type;
      this.value = value;
      this.dimension = dimension;
    }

    @Override
    public short getLexicalUnitType() {
      return type;
    }

    @Override
    public LexicalUnit getNextLexicalUnit() {
      return null;
    }

    @Override
    public LexicalUnit getPreviousLexicalUnit() {
      return null;
    }

    @Override
    public int getIntegerValue() {
      // Rounds rather than truncates, so 2.6 gives 3.
      return Math.round(value);
    }

    @Override
    public float getFloatValue() {
      return value;
    }

    @Override
    public String getDimensionUnitText() {
      return dimension;
    }

    @Override
    public String getFunctionName() {
      return null;
    }

    @Override
    public LexicalUnit getParameters() {
      return null;
    }

    @Override
    public String getStringValue() {
      return null;
    }

    @Override
    public LexicalUnit getSubValues() {
      return null;
    }

    @Override
    public String toString() {
      // Float concatenation, so 200 pixels prints as "200.0px".
      return value + dimension;
    }
  }
}
