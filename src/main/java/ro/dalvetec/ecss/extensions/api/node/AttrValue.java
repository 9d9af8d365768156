/*
 * Immutable holder for one attribute value that keeps the normalized and raw forms side by side,
 * with whether the document states the attribute or a default supplies it. The one-argument
 * constructor covers the common case where both forms match and the attribute is present.
 */
package ro.dalvetec.ecss.extensions.api.node;

/**
 * The value of an attribute: the normalized value, the raw value as written in the document, and
 * whether it was specified in the document or comes from a default.
 */
public class AttrValue {

  private final String value;
  private final String rawValue;
  private final boolean specified;

  /**
   * @param value The normalized value.
   * @param rawValue The value as written, with entity references unexpanded.
   * @param specified <code>true</code> when the attribute is present in the document.
   */
  public AttrValue(String value, String rawValue, boolean specified) {
    this.value = value;
    this.rawValue = rawValue;
    this.specified = specified;
  }

  /**
   * A specified attribute whose raw value equals its value.
   *
   * @param value The value.
   */
  public AttrValue(String value) {
    // For example new AttrValue("a") gives value "a", raw value "a" and specified true.
    this(value, value, true);
  }

  /**
   * @return The normalized value.
   */
  public String getValue() {
    return value;
  }

  /**
   * @return The value as written in the document.
   */
  public String getRawValue() {
    return rawValue;
  }

  /**
   * @return <code>true</code> when the attribute is present in the document.
   */
  public boolean isSpecified() {
    return specified;
  }

  @Override
  public String toString() {
    // Only the normalized value is printed, so the raw form and the specified flag do not show in
    // string conversion.
    return value;
  }
}
