/*
 * Holds the qualified name, namespace and attributes of one open element around the caret; Context
 * reads these attributes to find namespace declarations. The attribute map is copied once at
 * construction, and the local name is derived from the qualified name when asked for.
 */
package ro.dalvetec.contentcompletion.xml;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An element of the completion context: one of the open elements around the caret.
 */
public class ContextElement {
  /** The qualified name. */
  private final String qName;
  /** The namespace, may be <code>null</code>. */
  private final String namespace;
  /** The attributes, by qualified name. */
  private final Map<String, String> attributes;

  /**
   * Constructor.
   *
   * @param qName The qualified name.
   * @param namespace The namespace, may be <code>null</code>.
   * @param attributes The attributes by qualified name, may be <code>null</code>.
   */
  public ContextElement(String qName, String namespace, Map<String, String> attributes) {
    this.qName = qName;
    this.namespace = namespace;
    // The copy keeps later changes to the caller's map out of this element, and LinkedHashMap
    // keeps the attribute order; a null map becomes an empty map that cannot be modified.
    this.attributes = attributes != null ? new LinkedHashMap<String, String>(attributes)
        : Collections.<String, String>emptyMap();
  }

  /** @return The qualified name. */
  public String getQName() {
    return qName;
  }

  /** @return The namespace, may be <code>null</code>. */
  public String getNamespace() {
    return namespace;
  }

  /** @return The local name. */
  public String getLocalName() {
    // Takes the text after the first colon, so "xs:element" gives "element"; a name without a
    // colon is returned whole, and null stays null.
    return qName != null && qName.indexOf(':') >= 0 ? qName.substring(qName.indexOf(':') + 1) : qName;
  }

  /** @return The attributes, by qualified name. */
  public Map<String, String> getAttributes() {
    return attributes;
  }

  @Override
  public String toString() {
    return qName;
  }
}
