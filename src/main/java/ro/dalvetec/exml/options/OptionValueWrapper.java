/*
 * Boxes an option value, and wrappers compare and hash by the value they hold.
 */
package ro.dalvetec.exml.options;

/**
 * Wraps an option value stored in a persistent map as it is, without the persistence checks.
 */
public class OptionValueWrapper {
  /**
   * The value.
   */
  private final Object value;

  /**
   * Constructor.
   *
   * @param value The value.
   */
  public OptionValueWrapper(Object value) {
    this.value = value;
  }

  /**
   * @return The value.
   */
  public Object getValue() {
    return value;
  }

  @Override
  public boolean equals(Object obj) {
    // Null values are allowed: two wrappers of null are equal, and a wrapper never equals a bare,
    // unwrapped value.
    return obj instanceof OptionValueWrapper && java.util.Objects.equals(value, ((OptionValueWrapper) obj).value);
  }

  @Override
  public int hashCode() {
    // Agrees with equals and gives 0 for a null value.
    return java.util.Objects.hashCode(value);
  }
}
