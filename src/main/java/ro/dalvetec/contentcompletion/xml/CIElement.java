/*
 * Describes one element offered by completion: its local name, namespace, prefix, allowed
 * attributes and documentation. getQName builds the displayed name from the prefix and local name,
 * and both ordering and toString use that qualified name, so elements sort as they are shown.
 * getAttributesWithDefaultValues filters the attribute list down to the attributes that carry a
 * default. Every field can be changed after construction; the no-argument constructor leaves them
 * all null.
 */
package ro.dalvetec.contentcompletion.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * An element proposed by the content completion: its name, namespace and prefix, its attributes
 * and the description of its type.
 */
public class CIElement implements Comparable<CIElement> {
  /**
   * The local name.
   */
  private String name;
  /**
   * The namespace, may be <code>null</code>.
   */
  private String namespace;
  /**
   * The prefix bound to the namespace, may be <code>null</code>.
   */
  private String prefix;
  /**
   * The attributes, may be <code>null</code>.
   */
  private List<CIAttribute> attributes;
  /**
   * The description of the type, may be <code>null</code>.
   */
  private String typeDescription;
  /**
   * The documentation, may be <code>null</code>.
   */
  private String annotation;

  /**
   * Constructor of an element without a name yet.
   */
  public CIElement() {
  }

  /**
   * Constructor.
   *
   * @param name      The local name.
   * @param namespace The namespace, may be <code>null</code>.
   * @param prefix    The prefix, may be <code>null</code>.
   */
  public CIElement(String name, String namespace, String prefix) {
    this.name = name;
    this.namespace = namespace;
    this.prefix = prefix;
  }

  /** @return The local name. */
  public String getName() {
    return name;
  }

  /** @param name The local name. */
  public void setName(String name) {
    this.name = name;
  }

  /** @return The namespace, may be <code>null</code>. */
  public String getNamespace() {
    return namespace;
  }

  /** @param namespace The namespace. */
  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  /** @return The prefix, may be <code>null</code>. */
  public String getPrefix() {
    return prefix;
  }

  /** @param prefix The prefix. */
  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  /**
   * @return The qualified name: the prefix, a colon and the name, or the name alone.
   */
  public String getQName() {
    // A null or empty prefix gives the bare local name. Prefix "xs" with name "element" gives
    // "xs:element", and prefix "" with name "a" gives "a"; a null name with prefix "xs" gives
    // "xs:null".
    return prefix != null && !prefix.isEmpty() ? prefix + ":" + name : name;
  }

  /** @return The attributes, may be <code>null</code>. */
  public List<CIAttribute> getAttributes() {
    return attributes;
  }

  /** @param attributes The attributes. */
  public void setAttributes(List<CIAttribute> attributes) {
    // The list is stored as given, not copied.
    this.attributes = attributes;
  }

  /**
   * @return The attributes that have a default value, <code>null</code> when the element has no
   *         attributes.
   */
  public List<CIAttribute> getAttributesWithDefaultValues() {
    // A null attribute list gives null, while a list with no defaulted attributes gives an empty
    // list, so callers must handle both results.
    if (attributes == null) {
      return null;
    }
    // A new list is built on each call and keeps the attribute order. For attributes a (default
    // "1"), b (no default) and c (default "") it holds a and c, because an empty default still
    // counts.
    List<CIAttribute> result = new ArrayList<CIAttribute>();
    for (CIAttribute a : attributes) {
      if (a.getDefaultValue() != null) {
        result.add(a);
      }
    }
    return result;
  }

  /** @return The description of the type, may be <code>null</code>. */
  public String getTypeDescription() {
    return typeDescription;
  }

  /** @param typeDescription The description of the type. */
  public void setTypeDescription(String typeDescription) {
    this.typeDescription = typeDescription;
  }

  /** @return The documentation, may be <code>null</code>. */
  public String getAnnotation() {
    return annotation;
  }

  /** @param annotation The documentation. */
  public void setAnnotation(String annotation) {
    this.annotation = annotation;
  }

  /**
   * Orders by qualified name.
   */
  @Override
  public int compareTo(CIElement o) {
    // Qualified names are compared char by char, so prefixed elements group by prefix: "a:z" sorts
    // before "b:a". String.valueOf keeps a null qualified name from throwing.
    return String.valueOf(getQName()).compareTo(String.valueOf(o.getQName()));
  }

  @Override
  public String toString() {
    // The shown text may be null when no name was set and there is no prefix.
    return getQName();
  }
}
