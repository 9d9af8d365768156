/*
 * Stands in for the forked Flute CSS parser's LexicalUnitImpl: a SAC (org.w3c.css.sac, served)
 * lexical unit of a CSS value, chained to the previous and next units. Only the string unit the
 * code creates is offered.
 */
package org.w3c.flute.parser;

import org.w3c.css.sac.LexicalUnit;

/**
 * CSS value unit.
 */
public class LexicalUnitImpl implements LexicalUnit {

  private final short type;
  private final int line;
  private final int column;
  private final String stringValue;
  private LexicalUnitImpl previous;
  private LexicalUnitImpl next;

  /**
   * @param type The SAC unit type.
   * @param line The line in the CSS source.
   * @param column The column in the CSS source.
   * @param previous The unit before, may be <code>null</code>.
   * @param stringValue The string value.
   */
  protected LexicalUnitImpl(short type, int line, int column, LexicalUnit previous, String stringValue) {
    this.type = type;
    this.line = line;
    this.column = column;
    this.stringValue = stringValue;
    if (previous instanceof LexicalUnitImpl) {
      this.previous = (LexicalUnitImpl) previous;
      this.previous.next = this;
    }
  }

  /**
   * Creates a string unit.
   *
   * @param line The line in the CSS source, -1 if none.
   * @param column The column in the CSS source, -1 if none.
   * @param previous The unit before, may be <code>null</code>.
   * @param value The string.
   * @return The unit.
   */
  public static LexicalUnitImpl createString(int line, int column, LexicalUnit previous, String value) {
    return new LexicalUnitImpl(SAC_STRING_VALUE, line, column, previous, value);
  }

  /** @return The line in the CSS source. */
  public int getLineNumber() {
    return line;
  }

  /** @return The column in the CSS source. */
  public int getColumnNumber() {
    return column;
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
    throw new IllegalStateException("Not an integer unit");
  }

  @Override
  public float getFloatValue() {
    throw new IllegalStateException("Not a number unit");
  }

  @Override
  public String getDimensionUnitText() {
    return "";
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
    return stringValue;
  }

  @Override
  public LexicalUnit getSubValues() {
    return null;
  }

  @Override
  public String toString() {
    return type == SAC_STRING_VALUE ? "\"" + stringValue.replace("\"", "\\\"") + "\"" : stringValue;
  }
}
