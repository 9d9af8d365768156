package ro.dalvetec.contentcompletion.xml;

/** TODO */
public class CIValue {

  private final String value;
  private final boolean listValue;
  private final String annotation;
  private final String insertString;
  private final int type;

  /**
   * @param value The value.
   * @param listValue <code>true</code> for a value of a list type.
   * @param annotation The description of the value, may be null.
   * @param insertString The text inserted for the value.
   * @param type The kind of value.
   */
  public CIValue(String value, boolean listValue, String annotation, String insertString, int type) {
    this.value = value;
    this.listValue = listValue;
    this.annotation = annotation;
    this.insertString = insertString;
    this.type = type;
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
    return value;
  }
}
