/*
 * Immutable description of one argument an Author operation takes: its name, one of the TYPE_
 * constants, a description, and optionally the allowed values and a default. The short constructor
 * delegates to the full one with no allowed values and no default, and the getters hand back the
 * stored values as given.
 */
package ro.dalvetec.ecss.extensions.api;

/**
 * Describes an argument of an Author operation.
 */
public class ArgumentDescriptor {
  /** The type of an argument holding text. */
  public static final int TYPE_STRING = 0;
  /** The type of an argument holding an XML fragment. */
  public static final int TYPE_FRAGMENT = 1;
  /** The type of an argument holding an XPath expression. */
  public static final int TYPE_XPATH_EXPRESSION = 2;

  /** The name. */
  private final String name;
  /** The type. */
  private final int type;
  /** The description. */
  private final String description;
  /** The default value, may be <code>null</code>. */
  private final String defaultValue;
  /** The allowed values, may be <code>null</code>. */
  private final String[] allowedValues;

  /**
   * Constructor.
   *
   * @param name The name.
   * @param type The type.
   * @param description The description.
   */
  public ArgumentDescriptor(String name, int type, String description) {
    // Passes null for both optional parts; note that the full constructor takes allowedValues
    // before defaultValue.
    this(name, type, description, null, null);
  }

  /**
   * Constructor.
   *
   * @param name The name.
   * @param type The type.
   * @param description The description.
   * @param allowedValues The allowed values, may be <code>null</code>.
   * @param defaultValue The default value, may be <code>null</code>.
   */
  public ArgumentDescriptor(String name, int type, String description, String[] allowedValues, String defaultValue) {
    this.name = name;
    // The type is not checked against the TYPE_ constants, so any int is stored.
    this.type = type;
    this.description = description;
    this.allowedValues = allowedValues;
    this.defaultValue = defaultValue;
  }

  /** @return The name. */
  public String getName() {
    return name;
  }

  /** @return The type. */
  public int getType() {
    return type;
  }

  /** @return The description. */
  public String getDescription() {
    return description;
  }

  /** @return The default value, may be <code>null</code>. */
  public String getDefaultValue() {
    return defaultValue;
  }

  /** @return The allowed values, may be <code>null</code>. */
  public String[] getAllowedValues() {
    // Returns the stored array itself, not a copy, so a caller that changes its elements changes
    // this descriptor too.
    return allowedValues;
  }
}
