/*
 * A mutable tree node that holds a type string and a value. add links a child to this node and
 * records it. The TreeTableNode methods read the children in the order they were added, and the
 * display string is String.valueOf of the value.
 */
package ro.dalvetec.ui.treetable.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree table node standing for a component (an element, a namespace, a system ID...): a type, a
 * value and children.
 */
public class ComponentNode implements TreeTableNode {

  /** The type, for example "com.valtevik.namespace". */
  private final String type;
  /** The value. */
  private final Object value;
  /** The parent. */
  private ComponentNode parent;
  /** The children. */
  private final List<ComponentNode> children = new ArrayList<ComponentNode>();

  /**
   * Constructor.
   *
   * @param type The type.
   * @param value The value.
   */
  public ComponentNode(String type, Object value) {
    this.type = type;
    this.value = value;
  }

  /**
   * @return The type.
   */
  public String getType() {
    return type;
  }

  /**
   * @return The value.
   */
  public Object getValue() {
    return value;
  }

  /**
   * Adds a child.
   *
   * @param child The child.
   * @return The child.
   */
  public ComponentNode add(ComponentNode child) {
    // Only the parent link moves: a child already listed under another node stays in that node's
    // list, and adding it twice here lists it twice.
    child.parent = this;
    children.add(child);
    return child;
  }

  @Override
  public TreeTableNode getParent() {
    return parent;
  }

  @Override
  public int getChildCount() {
    return children.size();
  }

  @Override
  public TreeTableNode getChildAt(int index) {
    // An index outside 0 to getChildCount() - 1 throws IndexOutOfBoundsException.
    return children.get(index);
  }

  @Override
  public String toString() {
    // String.valueOf gives "null" for a null value.
    return String.valueOf(value);
  }
}
