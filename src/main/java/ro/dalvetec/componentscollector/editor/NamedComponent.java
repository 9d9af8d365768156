/*
 * Holds one collected component: its group code, local name, namespace, defining document, and
 * whether it can be referenced. All fields are final and set once by the constructor. toString
 * shows the name qualified by its namespace.
 */
package ro.dalvetec.componentscollector.editor;

/**
 * A named component collected from the document of an editor: its group, name, namespace and
 * the document it is defined in.
 */
public class NamedComponent {
  private final short group;
  private final String name;
  private final String namespace;
  private final String systemId;
  private final boolean referenceable;

  /**
   * Constructor.
   *
   * @param group The group, one of the ComponentsGroupConstants groups.
   * @param name The local name.
   * @param namespace The namespace, <code>null</code> for none.
   * @param systemId The document it is defined in.
   * @param referenceable <code>true</code> if other components can refer to it.
   */
  public NamedComponent(short group, String name, String namespace, String systemId, boolean referenceable) {
    // Nothing is checked here. The group is not tested against the known groups, and null values
    // are kept as given.
    this.group = group;
    this.name = name;
    this.namespace = namespace;
    this.systemId = systemId;
    this.referenceable = referenceable;
  }

  /** @return The group. */
  public short getGroup() {
    return group;
  }

  /** @return The local name. */
  public String getName() {
    return name;
  }

  /** @return The namespace, <code>null</code> for none. */
  public String getNamespace() {
    return namespace;
  }

  /** @return The document it is defined in. */
  public String getSystemId() {
    return systemId;
  }

  /** @return <code>true</code> if other components can refer to it. */
  public boolean isReferenceable() {
    return referenceable;
  }

  @Override
  public String toString() {
    // For example, namespace "urn:x" with name "a" gives "{urn:x}a", and a null namespace gives
    // just "a".
    return (namespace != null ? "{" + namespace + "}" : "") + name;
  }
}
