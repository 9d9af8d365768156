/*
 * A writable copy of a SAC lexical unit. The constructor takes from the input only the values that
 * make sense for its type and stores zero or null for the rest. setStringValue lets a rule change
 * a URL, and the links and parameters can be reset inside this package, which RuleChain uses to
 * build a new parameter chain without changing the input.
 */
package ro.dalvetec.ecss.webapp.css.urls;

import org.w3c.css.sac.LexicalUnit;

/**
 * A copy of a lexical unit whose string value and links can be changed, used to rewrite the
 * URLs of a value.
 */
public class UrlLexicalUnit implements LexicalUnit {
  /** The unit type. */
  private final short type;
  /** The integer value. */
  private final int intValue;
  /** The float value. */
  private final float floatValue;
  /** The dimension unit. */
  private final String dimension;
  /** The function name. */
  private final String functionName;
  /** The sub values. */
  private final LexicalUnit subValues;
  /** The string value. */
  private String stringValue;
  /** The parameters. */
  private LexicalUnit parameters;
  /** The previous unit. */
  private LexicalUnit previous;
  /** The next unit. */
  private LexicalUnit next;

  /**
   * @param input The unit to copy.
   */
  public UrlLexicalUnit(LexicalUnit input) {
    // The type decides below which getters are called on the input, so the copy never asks the
    // input for a value that does not fit its type.
    this.type = input.getLexicalUnitType();
    short t = type;
    boolean numeric = t == SAC_INTEGER || t == SAC_REAL || t == SAC_EM || t == SAC_EX
        || t == SAC_PIXEL || t == SAC_INCH || t == SAC_CENTIMETER || t == SAC_MILLIMETER
        || t == SAC_POINT || t == SAC_PICA || t == SAC_PERCENTAGE || t == SAC_DEGREE
        || t == SAC_GRADIAN || t == SAC_RADIAN || t == SAC_MILLISECOND || t == SAC_SECOND
        || t == SAC_HERTZ || t == SAC_KILOHERTZ || t == SAC_DIMENSION;
    boolean function = t == SAC_FUNCTION || t == SAC_RGBCOLOR || t == SAC_COUNTER_FUNCTION
        || t == SAC_COUNTERS_FUNCTION || t == SAC_RECT_FUNCTION;
    // Only an integer unit has an integer value; every other type stores 0.
    this.intValue = t == SAC_INTEGER ? input.getIntegerValue() : 0;
    // An integer's float value is the integer itself, so 3 also reads as 3.0; other non-numeric
    // types read as 0.
    this.floatValue = numeric && t != SAC_INTEGER ? input.getFloatValue() : intValue;
    // Integers store no dimension text, so writing one adds no unit after the number.
    this.dimension = numeric && t != SAC_INTEGER ? input.getDimensionUnitText() : null;
    this.functionName = function ? input.getFunctionName() : null;
    this.stringValue = t == SAC_STRING_VALUE || t == SAC_IDENT || t == SAC_URI || t == SAC_ATTR
        ? input.getStringValue() : null;
    // The copy starts with the input's own parameter chain and its own links; RuleChain then swaps
    // in copies through the setters below.
    this.parameters = function ? input.getParameters() : null;
    this.subValues = t == SAC_SUB_EXPRESSION ? input.getSubValues() : null;
    this.previous = input.getPreviousLexicalUnit();
    this.next = input.getNextLexicalUnit();
  }

  /**
   * @param stringValue The new string value.
   */
  public void setStringValue(String stringValue) {
    // Public, so a rule's transform can replace the string of a copy, for example its URL.
    this.stringValue = stringValue;
  }

  /**
   * @param parameters The new parameters.
   */
  void setParameters(LexicalUnit parameters) {
    // Visible only in this package, so only RuleChain can rebuild the parameter chain.
    this.parameters = parameters;
  }

  /**
   * @param previous The new previous unit.
   */
  void setPreviousLexicalUnit(LexicalUnit previous) {
    this.previous = previous;
  }

  /**
   * @param next The new next unit.
   */
  void setNextLexicalUnit(LexicalUnit next) {
    this.next = next;
  }

  @Override
  public short getLexicalUnitType() {
    return type;
  }

  @Override
  public LexicalUnit getNextLexicalUnit() {
    return next;
  }

  @Override
  public LexicalUnit getPreviousLexicalUnit() {
    return previous;
  }

  @Override
  public int getIntegerValue() {
    return intValue;
  }

  @Override
  public float getFloatValue() {
    return floatValue;
  }

  @Override
  public String getDimensionUnitText() {
    return dimension;
  }

  @Override
  public String getFunctionName() {
    return functionName;
  }

  @Override
  public LexicalUnit getParameters() {
    // For a function this is the input's chain, or the one set by setParameters; for any other
    // type it is null.
    return parameters;
  }

  @Override
  public String getStringValue() {
    return stringValue;
  }

  @Override
  public LexicalUnit getSubValues() {
    return subValues;
  }
}
