/*
 * Keeps one style rule for a profiling attribute value as a persistent object: colors packed as
 * RGB ints, bold and italic flags, and a decoration name. Only getters are offered, so once the
 * full constructor has run the rule is read-only through this class.
 */
package ro.dalvetec.ecss.conditions;

import ro.dalvetec.options.PersistentObject;

/**
 * How content with a profiling value is shown: its colors, its weight and style, and its text
 * decoration ("Underline", "Double-underline", "Overline"). A value "[ANY]" matches every value
 * of the attribute.
 */
public class ProfilingAttributeStylePO implements PersistentObject, Cloneable {

  /** The value that matches every value of the attribute. */
  public static final String ANY_VALUE = "[ANY]";

  private String attributeName;
  private String attributeValue;
  /**
   * Both colors use 0 to mean that no color is applied.
   */
  private int foregroundColor;
  private int backgroundColor;
  private boolean bold;
  private boolean italic;
  /**
   * One of the decoration names listed in the class comment, or null for none.
   */
  private String textDecoration;

  /**
   * Constructor.
   */
  public ProfilingAttributeStylePO() {
  }

  /**
   * @param attributeName The profiling attribute.
   * @param attributeValue The value, or "[ANY]".
   * @param foregroundColor The text color as RGB, 0 for none.
   * @param backgroundColor The background color as RGB, 0 for none.
   * @param bold <code>true</code> for bold.
   * @param italic <code>true</code> for italic.
   * @param textDecoration The text decoration, may be null.
   */
  public ProfilingAttributeStylePO(String attributeName, String attributeValue, int foregroundColor,
      int backgroundColor, boolean bold, boolean italic, String textDecoration) {
    this.attributeName = attributeName;
    this.attributeValue = attributeValue;
    this.foregroundColor = foregroundColor;
    this.backgroundColor = backgroundColor;
    this.bold = bold;
    this.italic = italic;
    this.textDecoration = textDecoration;
  }

  /** @return The profiling attribute. */
  public String getAttributeName() {
    return attributeName;
  }

  /** @return The value, or "[ANY]". */
  public String getAttributeValue() {
    return attributeValue;
  }

  /** @return The text color as RGB, 0 for none. */
  public int getForegroundColor() {
    return foregroundColor;
  }

  /** @return The background color as RGB, 0 for none. */
  public int getBackgroundColor() {
    return backgroundColor;
  }

  /** @return <code>true</code> for bold. */
  public boolean isBold() {
    return bold;
  }

  /** @return <code>true</code> for italic. */
  public boolean isItalic() {
    return italic;
  }

  /** @return The text decoration, may be null. */
  public String getTextDecoration() {
    return textDecoration;
  }

  @Override
  public Object clone() {
    try {
      // Copying the fields is enough because every field is either a primitive or an immutable
      // string.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    // For example audience=[ANY] for a rule that covers every value of audience.
    return attributeName + "=" + attributeValue;
  }
}
