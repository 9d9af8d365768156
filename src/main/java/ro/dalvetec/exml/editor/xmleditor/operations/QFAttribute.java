/*
 * Immutable name, optional namespace and value of an attribute that a quick fix sets on an element
 * it inserts.
 */
package ro.dalvetec.exml.editor.xmleditor.operations;

/**
 * An attribute a quick fix sets on an element it inserts.
 */
public class QFAttribute {

  /** The attribute name. */
  private final String name;
  /** The attribute namespace, <code>null</code> for none. */
  private final String namespace;
  /** The attribute value. */
  private final String value;

  /**
   * Constructor.
   *
   * @param name The attribute name.
   * @param namespace The attribute namespace, <code>null</code> for none.
   * @param value The attribute value.
   */
  public QFAttribute(String name, String namespace, String value) {
    this.name = name;
    this.namespace = namespace;
    // Values are not checked; InsertElementOperation.toXML writes a null value as an empty string
    // and leaves the namespace out.
    this.value = value;
  }

  /** @return The attribute name. */
  public String getName() {
    return name;
  }

  /** @return The attribute namespace, <code>null</code> for none. */
  public String getNamespace() {
    return namespace;
  }

  /** @return The attribute value. */
  public String getValue() {
    return value;
  }
}
