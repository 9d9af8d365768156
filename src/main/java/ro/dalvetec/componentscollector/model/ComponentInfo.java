/*
 * Describes a named component offered to content completion by its group code, local name,
 * namespace and defining document. All of these are fixed at construction, and toString prints the
 * namespace-qualified name.
 */
package ro.dalvetec.componentscollector.model;

/**
 * The description of a named component offered to the content completion.
 */
public class ComponentInfo {
  private final short group;
  private final String name;
  private final String namespace;
  private final String systemId;

  /**
   * Constructor.
   *
   * @param group The group, one of the ComponentsGroupConstants groups.
   * @param name The local name.
   * @param namespace The namespace, <code>null</code> for none.
   * @param systemId The document it is defined in.
   */
  public ComponentInfo(short group, String name, String namespace, String systemId) {
    // All values are stored as given without checks. Unlike NamedComponent, there is no
    // referenceable flag.
    this.group = group;
    this.name = name;
    this.namespace = namespace;
    this.systemId = systemId;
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

  @Override
  public String toString() {
    // A null namespace prints the bare name. Otherwise the result is the namespace in braces
    // followed by the name, for example "{urn:x}a".
    return (namespace != null ? "{" + namespace + "}" : "") + name;
  }
}
