package ro.dalvetec.ui;

/**
 * Checks a value typed by the user.
 */
public interface Validator {

  /**
   * @param value The value.
   * @return The error message, or <code>null</code> if the value is valid.
   */
  String validate(String value);
}
