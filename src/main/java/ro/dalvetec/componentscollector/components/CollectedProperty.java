/*
 * A component whose type is always the PROPERTY code. It also carries a value and a separate flag
 * saying whether the property is set.
 */
package ro.dalvetec.componentscollector.components;

/**
 * A collected property: a property component, with the value it is set to when it has one.
 */
public class CollectedProperty extends CollectedComponent {
  /** The value, <code>null</code> when the property is not set here. */
  private final String value;
  /** <code>true</code> when the property is set. */
  private final boolean hasValue;

  /**
   * Constructor.
   *
   * @param name The name.
   * @param value The value, may be <code>null</code>.
   * @param hasValue <code>true</code> when the property is set.
   */
  public CollectedProperty(String name, String value, boolean hasValue) {
    // The type is not a parameter. Every CollectedProperty gets PROPERTY's code, which is 0.
    super(name, ComponentType.PROPERTY.getType());
    this.value = value;
    // The flag and the value are stored independently, and the constructor does not check that
    // they agree, so callers should test hasValue rather than a null value.
    this.hasValue = hasValue;
  }

  /** @return <code>true</code> when the property is set. */
  public boolean hasValue() {
    return hasValue;
  }

  /** @return The value, may be <code>null</code>. */
  public String getValue() {
    return value;
  }
}
