/*
 * An immutable description of one proposed value: the shown value, the text to insert, a
 * documentation string, a numeric kind, flags for list types and defaults, and where the caret
 * lands after insertion. The five-argument constructor delegates to the full one.
 */
package ro.dalvetec.contentcompletion.xml;

/**
 * A value proposed by the content completion for an attribute or an element.
 */
public class CIValue {

  /**
   * Shown in the proposal list and returned by toString; it can differ from insertString.
   */
  private final String value;
  private final boolean listValue;
  /**
   * Description of the value; may be null.
   */
  private final String annotation;
  private final String insertString;
  /**
   * A number passed through unchanged; CIGroupValue always passes 0.
   */
  private final int type;
  private final boolean defaultValue;
  /**
   * Caret offset within the inserted text, or -1 to leave the caret after it. For the insert
   * string a="" an offset of 3 puts the caret between the two quotes.
   */
  private final int afterInsertCaretPosition;

  /**
   * @param value The value.
   * @param listValue <code>true</code> for a value of a list type.
   * @param annotation The description of the value, may be null.
   * @param insertString The text inserted for the value.
   * @param type The kind of value.
   */
  public CIValue(String value, boolean listValue, String annotation, String insertString, int type) {
    // Delegates with defaultValue false and afterInsertCaretPosition -1, so values built this way
    // are never marked as default and leave the caret after the inserted text.
    this(value, listValue, annotation, insertString, type, false, -1);
  }

  /**
   * @param value The value.
   * @param listValue <code>true</code> for a value of a list type.
   * @param annotation The description of the value, may be null.
   * @param insertString The text inserted for the value.
   * @param type The kind of value.
   * @param defaultValue <code>true</code> if it is the default value.
   * @param afterInsertCaretPosition The caret offset in the inserted text after the insert, -1 for its end.
   */
  public CIValue(String value, boolean listValue, String annotation, String insertString, int type,
      boolean defaultValue, int afterInsertCaretPosition) {
    this.value = value;
    this.listValue = listValue;
    this.annotation = annotation;
    this.insertString = insertString;
    this.type = type;
    this.defaultValue = defaultValue;
    this.afterInsertCaretPosition = afterInsertCaretPosition;
  }

  /** @return <code>true</code> if it is the default value. */
  public boolean isDefaultValue() {
    return defaultValue;
  }

  /** @return The caret offset in the inserted text after the insert, -1 for its end. */
  public int getAfterInsertCaretPosition() {
    return afterInsertCaretPosition;
  }

  /** @return The value. */
  public String getValue() {
    return value;
  }

  /** @return <code>true</code> for a value of a list type. */
  public boolean isListValue() {
    return listValue;
  }

  /** @return The description of the value, may be null. */
  public String getAnnotation() {
    return annotation;
  }

  /** @return The text inserted for the value. */
  public String getInsertString() {
    return insertString;
  }

  /** @return The kind of value. */
  public int getType() {
    return type;
  }

  @Override
  public String toString() {
    // Returns the shown value, which may be null.
    return value;
  }
}
