/*
 * Immutable key for ElementStateMap that compares names by local name and namespace, treating a
 * null namespace the same as an empty one.
 */
package ro.dalvetec.exml.serialize.state;

import java.util.Objects;

/**
 * The name of an element: its local name and namespace.
 */
public final class QualifiedName {

  private final String localName;
  private final String namespace;

  /**
   * @param localName The local name.
   * @param namespace The namespace, <code>null</code> or empty for none.
   */
  public QualifiedName(String localName, String namespace) {
    this.localName = localName;
    // Normalizing null to empty makes equals and hashCode treat ("p", null) and ("p", "") as the
    // same key.
    this.namespace = namespace != null ? namespace : "";
  }

  /** @return The local name. */
  public String getLocalName() {
    return localName;
  }

  /** @return The namespace, empty for none. */
  public String getNamespace() {
    return namespace;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof QualifiedName && Objects.equals(localName, ((QualifiedName) obj).localName)
        && namespace.equals(((QualifiedName) obj).namespace);
  }

  @Override
  public int hashCode() {
    return Objects.hash(localName, namespace);
  }

  @Override
  public String toString() {
    // E.g. ("p", "urn:x") prints as {urn:x}p, and ("p", null) prints as p.
    return namespace.isEmpty() ? localName : "{" + namespace + "}" + localName;
  }
}
