/*
 * Collects path steps in root-to-node order and turns them into an XPath string, one '/name'
 * segment per step, adding an attribute predicate or a position predicate where one tells the step
 * apart.
 */
package ro.dalvetec.outline;

import java.util.ArrayList;
import java.util.List;

/**
 * The path of a node in a document tree, as the steps from the root to it.
 */
public class TokenIndexPath {

  /**
   * The steps, from the root.
   */
  private final List<PathItem> items = new ArrayList<PathItem>();

  /**
   * @param item The next step.
   */
  public void addPathItem(PathItem item) {
    items.add(item);
  }

  /**
   * @return The steps, from the root.
   */
  public List<PathItem> getPathItems() {
    // Hands out the internal list itself, so adding to it changes this path.
    return items;
  }

  /**
   * @param withAttributes <code>true</code> to tell an element apart by its attribute when it
   * has one, instead of its position.
   *
   * @return The path as XPath, like <code>/JSON/a[2]/b</code>; the position is written only when
   * it is not 1. Empty for an empty path.
   */
  public String getXPathRepresentation(boolean withAttributes) {
    StringBuilder path = new StringBuilder();
    for (PathItem item : items) {
      path.append('/').append(item.getName());
      // The attribute is used instead of the position only when asked for and when both its name
      // and value are set: a step ('a', 3) with attribute id=x gives a[@id="x"], and without it
      // a[3].
      if (withAttributes && item.getAttributeName() != null && item.getAttributeValue() != null) {
        path.append("[@").append(item.getAttributeName()).append("=\"").append(item.getAttributeValue()).append("\"]");
      } else if (item.getIndex() != 1) {
        path.append('[').append(item.getIndex()).append(']');
      }
    }
    return path.toString();
  }

  @Override
  public String toString() {
    return getXPathRepresentation(true);
  }
}
