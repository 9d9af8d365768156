/*
 * A completion value tagged with the name of the group it belongs to; the value itself is also the
 * text that gets inserted.
 */
package ro.dalvetec.contentcompletion.xml;

/**
 * An allowed value that belongs to a group of an attribute, as in the DITA grouped values
 * <code>group(value)</code>.
 */
public class CIGroupValue extends CIValue {

  private final String groupName;

  /**
   * @param groupName The group name.
   * @param value The value.
   * @param annotation The description of the value, may be null.
   */
  public CIGroupValue(String groupName, String value, String annotation) {
    // Always passes true for the list flag, the value as its own insert string and 0 as its kind;
    // through the shorter constructor it is never a default and the caret goes to the end of the
    // inserted text.
    super(value, true, annotation, value, 0);
    this.groupName = groupName;
  }

  /**
   * @return The group name.
   */
  public String getGroupName() {
    return groupName;
  }
}
