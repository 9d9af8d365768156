/*
 * A persistent pair of a value and its description, with equality based on both fields.
 */
package ro.dalvetec.ecss.conditions;

import java.util.Objects;

import ro.dalvetec.options.PersistentObject;

/**
 * One allowed value of a profiling attribute, with its description.
 */
public class ProfileConditionValuePO implements PersistentObject, Cloneable {

  private String value;
  private String description;

  /**
   * Constructor.
   */
  public ProfileConditionValuePO() {
  }

  /**
   * @param value The value.
   * @param description The description shown to the user.
   */
  public ProfileConditionValuePO(String value, String description) {
    this.value = value;
    this.description = description;
  }

  /** @return The value. */
  public String getValue() {
    return value;
  }

  /** @param value The value. */
  public void setValue(String value) {
    this.value = value;
  }

  /** @return The description shown to the user. */
  public String getDescription() {
    return description;
  }

  /** @param description The description shown to the user. */
  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public boolean equals(Object obj) {
    // Uses getClass rather than instanceof, so a plain value never equals a
    // ProfileConditionGroupPO with the same value and description, and equality stays symmetric
    // with the subclass.
    return obj != null && obj.getClass() == getClass()
        && Objects.equals(value, ((ProfileConditionValuePO) obj).value)
        && Objects.equals(description, ((ProfileConditionValuePO) obj).description);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares.
    return Objects.hash(value, description);
  }

  @Override
  public Object clone() {
    try {
      // Copying the fields is enough here, since both fields are immutable strings.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    // Shows only the value; the description is not part of the text.
    return value;
  }
}
