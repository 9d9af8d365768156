/*
 * Describes one profiling attribute as a persistent bean with getters and setters: its name and
 * shown name, whether several values are allowed, the separator that splits them, its allowed
 * values and its document type pattern. equals compares all six fields, while hashCode uses only
 * two of them. clone gives the copy its own values array.
 */
package ro.dalvetec.ecss.conditions;

import java.util.Arrays;
import java.util.Objects;

import ro.dalvetec.options.PersistentObject;

/**
 * A profiling attribute: its name, the name shown for it, whether it takes several values and how
 * they are separated, its allowed values and the document types it applies to.
 */
public class ProfileConditionInfoPO implements PersistentObject, Cloneable {

  private String attributeName;
  private String attributeRenderName;
  private boolean allowsMultipleValues;
  /**
   * May be null; equals treats two null arrays as equal.
   */
  private ProfileConditionValuePO[] allowedValues;
  private String valuesSeparator;
  private String documentTypePattern;

  /**
   * Constructor.
   */
  public ProfileConditionInfoPO() {
  }

  /**
   * @param attributeName The attribute name.
   * @param attributeRenderName The name shown to the user.
   * @param allowsMultipleValues <code>true</code> when the attribute takes several values.
   * @param allowedValues The allowed values.
   * @param valuesSeparator The separator of the values (a regular expression).
   * @param documentTypePattern The pattern of the document type names it applies to.
   */
  public ProfileConditionInfoPO(String attributeName, String attributeRenderName, boolean allowsMultipleValues,
      ProfileConditionValuePO[] allowedValues, String valuesSeparator, String documentTypePattern) {
    this.attributeName = attributeName;
    this.attributeRenderName = attributeRenderName;
    this.allowsMultipleValues = allowsMultipleValues;
    this.allowedValues = allowedValues;
    this.valuesSeparator = valuesSeparator;
    this.documentTypePattern = documentTypePattern;
  }

  /** @return The attribute name. */
  public String getAttributeName() {
    return attributeName;
  }

  /** @param attributeName The attribute name. */
  public void setAttributeName(String attributeName) {
    this.attributeName = attributeName;
  }

  /** @return The name shown to the user. */
  public String getAttributeRenderName() {
    return attributeRenderName;
  }

  /** @param attributeRenderName The name shown to the user. */
  public void setAttributeRenderName(String attributeRenderName) {
    this.attributeRenderName = attributeRenderName;
  }

  /** @return <code>true</code> when the attribute takes several values. */
  public boolean isAllowsMultipleValues() {
    return allowsMultipleValues;
  }

  /** @param allowsMultipleValues <code>true</code> when the attribute takes several values. */
  public void setAllowsMultipleValues(boolean allowsMultipleValues) {
    this.allowsMultipleValues = allowsMultipleValues;
  }

  /** @return The allowed values. */
  public ProfileConditionValuePO[] getAllowedValues() {
    return allowedValues;
  }

  /** @param allowedValues The allowed values. */
  public void setAllowedValues(ProfileConditionValuePO[] allowedValues) {
    this.allowedValues = allowedValues;
  }

  /** @return The separator of the values, a regular expression. */
  public String getValuesSeparator() {
    return valuesSeparator;
  }

  /** @param valuesSeparator The separator of the values. */
  public void setValuesSeparator(String valuesSeparator) {
    this.valuesSeparator = valuesSeparator;
  }

  /** @return The pattern of the document type names the attribute applies to. */
  public String getDocumentTypePattern() {
    return documentTypePattern;
  }

  /** @param documentTypePattern The pattern of the document type names. */
  public void setDocumentTypePattern(String documentTypePattern) {
    this.documentTypePattern = documentTypePattern;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ProfileConditionInfoPO)) {
      return false;
    }
    ProfileConditionInfoPO o = (ProfileConditionInfoPO) obj;
    // Arrays.equals compares the allowed values pair by pair, in order, using their own equals, so
    // the same values in a different order make the objects unequal.
    return Objects.equals(attributeName, o.attributeName)
        && Objects.equals(attributeRenderName, o.attributeRenderName)
        && allowsMultipleValues == o.allowsMultipleValues
        && Arrays.equals(allowedValues, o.allowedValues)
        && Objects.equals(valuesSeparator, o.valuesSeparator)
        && Objects.equals(documentTypePattern, o.documentTypePattern);
  }

  @Override
  public int hashCode() {
    // Only the name and the pattern are hashed. equals also compares both, so equal objects always
    // get equal hashes, and infos that differ only in shown name or allowed values share a hash.
    return Objects.hash(attributeName, documentTypePattern);
  }

  @Override
  public Object clone() {
    try {
      // super.clone copies the fields one to one, so without the next step the copy would share
      // the array.
      ProfileConditionInfoPO c = (ProfileConditionInfoPO) super.clone();
      if (allowedValues != null) {
        // The new array holds the same value objects. Replacing an entry in the copy leaves the
        // original alone, but changing a value object through the copy is seen by both.
        c.allowedValues = allowedValues.clone();
      }
      return c;
    } catch (CloneNotSupportedException e) {
      // This cannot happen while the class implements Cloneable, so it is wrapped in an unchecked
      // exception.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    // Uses the shown name when one is set and the attribute name otherwise, so lists show a
    // readable label.
    return attributeRenderName != null ? attributeRenderName : attributeName;
  }
}
