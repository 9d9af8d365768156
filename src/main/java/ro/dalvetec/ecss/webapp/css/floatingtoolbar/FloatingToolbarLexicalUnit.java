/*
 * A single value of a floating toolbar description, written to JSON as the plain string and not as
 * an object with fields.
 */
package ro.dalvetec.ecss.webapp.css.floatingtoolbar;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * A value of a floating toolbar description, written to JSON as a string.
 */
public class FloatingToolbarLexicalUnit {
  /**
   * The value.
   */
  private final String value;

  /**
   * @param value The value.
   */
  public FloatingToolbarLexicalUnit(String value) {
    this.value = value;
  }

  /**
   * @return The value.
   */
  public String getValue() {
    return value;
  }

  /**
   * @return What is written to JSON.
   */
  @JsonValue
  public Object toJson() {
    return value;
  }
}
