/*
 * Holds one step of a node path: a name and a 1-based position fixed at construction, plus an
 * optional attribute name and value set afterwards through the setters. TokenIndexPath joins these
 * steps into an XPath string and uses the attribute only when both its name and its value have
 * been set; otherwise it falls back to the position.
 */
package ro.dalvetec.outline;

/**
 * One step of an index path: an element name with its 1-based position among the siblings of
 * that name, or with an attribute that tells it apart.
 */
public class PathItem {

  /**
   * The element name.
   */
  private final String name;

  /**
   * The 1-based position among the siblings with the same name.
   */
  private final int index;

  /**
   * The name of the attribute that tells the element apart, <code>null</code> if none.
   */
  private String attributeName;

  /**
   * The value of that attribute, <code>null</code> if none.
   */
  private String attributeValue;

  /**
   * Constructor.
   *
   * @param name The element name.
   * @param index The 1-based position among the siblings with the same name.
   */
  public PathItem(String name, int index) {
    this.name = name;
    this.index = index;
  }

  /**
   * @return The element name.
   */
  public String getName() {
    return name;
  }

  /**
   * @return The 1-based position among the siblings with the same name.
   */
  public int getIndex() {
    return index;
  }

  /**
   * @return The name of the attribute that tells the element apart, <code>null</code> if none.
   */
  public String getAttributeName() {
    return attributeName;
  }

  /**
   * @param attributeName The name of the attribute that tells the element apart.
   */
  public void setAttributeName(String attributeName) {
    // Setting only the name, with the value left null, keeps TokenIndexPath writing the position
    // for this step.
    this.attributeName = attributeName;
  }

  /**
   * @return The value of that attribute, <code>null</code> if none.
   */
  public String getAttributeValue() {
    return attributeValue;
  }

  /**
   * @param attributeValue The value of that attribute.
   */
  public void setAttributeValue(String attributeValue) {
    this.attributeValue = attributeValue;
  }
}
