/*
 * Pairs a component name with an integer type code whose meanings come from ComponentType. Both
 * values are fixed at construction, and subclasses add whatever more they need.
 */
package ro.dalvetec.componentscollector.components;

/**
 * A component collected from a document: a name and a type code ({@link ComponentType}).
 */
public class CollectedComponent {
  /** The name. */
  private final String name;
  /** The type code. */
  private final int type;

  /**
   * Constructor.
   *
   * @param name The name.
   * @param type The type code.
   */
  public CollectedComponent(String name, int type) {
    this.name = name;
    this.type = type;
  }

  /** @return The name. */
  public String getName() {
    return name;
  }

  /** @return The type code. */
  public int getType() {
    return type;
  }

  @Override
  public String toString() {
    // Only the name is printed, so two components with the same name but different types look
    // alike. A null name makes this method return null.
    return name;
  }
}
