/*
 * Describes a parameter whose value is picked from a fixed array of strings, optionally marked
 * boolean, with an optional default. ParameterDialog shows it as a combo box when the array is not
 * null. The combo is editable only when the parameter is not boolean, and the default is selected
 * when the parameter has no value. The edit mask is handed to ValueHolder unchanged.
 */
package ro.dalvetec.exml.editor.xmleditor.transform.parameters.values;

/**
 * The value of a parameter chosen from a list of possible values (a boolean is a choice of
 * "true" and "false").
 */
public class ListParameterValues extends ValueHolder {

  /**
   * <code>true</code> for a boolean parameter.
   */
  private final boolean booleanValue;
  /**
   * The default value, may be <code>null</code>.
   */
  private final String defaultValue;
  /**
   * The values to choose from.
   */
  private final String[] possibleValues;

  /**
   * @param booleanValue <code>true</code> for a boolean parameter.
   * @param defaultValue The default value, may be <code>null</code>.
   * @param possibleValues The values to choose from.
   * @param editMask The edit mask flags.
   */
  public ListParameterValues(boolean booleanValue, String defaultValue, String[] possibleValues, int editMask) {
    super(editMask);
    this.booleanValue = booleanValue;
    this.defaultValue = defaultValue;
    // The array is stored and returned as given, not copied, so changes to it by the caller show
    // through.
    this.possibleValues = possibleValues;
  }

  /**
   * @return <code>true</code> for a boolean parameter.
   */
  public boolean isBoolean() {
    return booleanValue;
  }

  /**
   * @return The default value, may be <code>null</code>.
   */
  public String getDefaultValue() {
    return defaultValue;
  }

  /**
   * @return The values to choose from.
   */
  public String[] getPossibleValues() {
    return possibleValues;
  }
}
