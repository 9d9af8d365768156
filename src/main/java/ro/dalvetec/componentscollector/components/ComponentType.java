/*
 * Maps the integer type codes used by CollectedComponent to named kinds. Any code it does not know
 * maps to OTHER.
 */
package ro.dalvetec.componentscollector.components;

/**
 * The kinds of components collected from a document (the Ant ones here).
 */
public enum ComponentType {
  /** An Ant property. */
  PROPERTY(0),
  /** An Ant target. */
  TARGET(1),
  /** An Ant extension point. */
  EXTENSION_POINT(2),
  /** An Ant reference (an id). */
  REFERENCE(3),
  /** Any other component. */
  OTHER(-1);

  /** The type code. */
  private final int type;

  /**
   * @param type The type code.
   */
  ComponentType(int type) {
    this.type = type;
  }

  /** @return The type code. */
  public int getType() {
    return type;
  }

  /**
   * @param type A type code.
   * @return Its component type, {@link #OTHER} for an unknown code.
   */
  public static ComponentType fromType(int type) {
    // This is a linear search over all constants that returns the first one with a matching code.
    // For example, 2 gives EXTENSION_POINT, while 7 gives OTHER. So does -1, which is OTHER's own
    // code.
    for (ComponentType t : values()) {
      if (t.type == type) {
        return t;
      }
    }
    return OTHER;
  }
}
