/*
 * An immutable pair of a value and the name shown for it, one possible choice of a parameter, held
 * in getPossibleValues.
 */
package ro.dalvetec.exml.xmlrefactory.command;

/**
 * A value a parameter can take, with the name shown for it.
 */
public class XRNamedValue {

  private final String name;
  private final String value;

  /**
   * @param name The name shown.
   * @param value The value.
   */
  public XRNamedValue(String name, String value) {
    this.name = name;
    this.value = value;
  }

  /** @return The name shown. */
  public String getName() {
    return name;
  }

  /** @return The value. */
  public String getValue() {
    return value;
  }
}
