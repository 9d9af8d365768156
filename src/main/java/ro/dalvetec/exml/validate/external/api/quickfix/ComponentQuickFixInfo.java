/*
 * Built by a validator for a reference to a missing component and read back by quick fixes through
 * the getters, with every field final. Besides the missing name, it records where that name sits
 * inside the referring attribute's full value, so a fix can rewrite just that name. It also
 * records the names already defined, to offer as replacements, and the insert position, so a new
 * component can be added.
 */
package ro.dalvetec.exml.validate.external.api.quickfix;

import java.util.Set;

/**
 * What a quick fix needs to know about a reference to a missing component: the missing name, the
 * attribute that holds the reference and where the name stands in it, the names that exist, and
 * where a new component goes.
 */
public class ComponentQuickFixInfo {

  /** The name of the missing component. */
  private final String componentName;
  /** The name of the attribute holding the reference. */
  private final String attributeName;
  /** The value of the attribute holding the reference. */
  private final String attributeValue;
  /** The index of the missing name in the attribute value. */
  private final int componentIndex;
  /** The names of the components that exist. */
  private final Set<String> availableComponents;
  /** Where a new component goes. */
  private final InsertPosition insertPosition;

  /**
   * Constructor.
   *
   * @param componentName The name of the missing component.
   * @param attributeName The name of the attribute holding the reference.
   * @param attributeValue The value of the attribute holding the reference.
   * @param componentIndex The index of the missing name in the attribute value.
   * @param availableComponents The names of the components that exist.
   * @param insertPosition Where a new component goes.
   */
  public ComponentQuickFixInfo(String componentName, String attributeName, String attributeValue,
      int componentIndex, Set<String> availableComponents, InsertPosition insertPosition) {
    this.componentName = componentName;
    this.attributeName = attributeName;
    this.attributeValue = attributeValue;
    // A character offset into attributeValue, not a position in the document: for depends="a, b"
    // with b missing it is 3.
    this.componentIndex = componentIndex;
    // The set is stored as given, so the caller owns it; AntValidator passes a fresh copy for each
    // problem.
    this.availableComponents = availableComponents;
    this.insertPosition = insertPosition;
  }

  /** @return The name of the missing component. */
  public String getComponentName() {
    return componentName;
  }

  /** @return The name of the attribute holding the reference. */
  public String getAttributeName() {
    return attributeName;
  }

  /** @return The value of the attribute holding the reference. */
  public String getAttributeValue() {
    return attributeValue;
  }

  /** @return The index of the missing name in the attribute value. */
  public int getComponentIndex() {
    return componentIndex;
  }

  /** @return The names of the components that exist. */
  public Set<String> getAvailableComponents() {
    // Returns the stored set itself, so changes made through it show in this object.
    return availableComponents;
  }

  /** @return Where a new component goes. */
  public InsertPosition getInsertPosition() {
    return insertPosition;
  }
}
