/*
 * Holds what completion knows about one attribute. The name, the required and fixed flags, the
 * default value and the allowed values are fixed at construction; the namespace and documentation
 * are set later through setters. Instances order by name, so a list of them can be sorted for
 * display.
 */
package ro.dalvetec.contentcompletion.xml;

import java.util.List;

/**
 * An attribute proposed by the content completion: its qualified name, whether it is required
 * or fixed, its default value and its possible values.
 */
public class CIAttribute implements Comparable<CIAttribute> {
  /**
   * The qualified name.
   */
  private final String name;
  /**
   * <code>true</code> if the attribute is required.
   */
  private final boolean required;
  /**
   * <code>true</code> if the value is fixed.
   */
  private final boolean fixed;
  /**
   * The default value, may be <code>null</code>.
   */
  private final String defaultValue;
  /**
   * The possible values, may be <code>null</code>.
   */
  private final List<String> values;
  /**
   * The namespace, may be <code>null</code>.
   */
  private String namespace;
  /**
   * The documentation, may be <code>null</code>.
   */
  private String annotation;

  /**
   * Constructor.
   *
   * @param name         The qualified name.
   * @param required     <code>true</code> if the attribute is required.
   * @param fixed        <code>true</code> if the value is fixed.
   * @param defaultValue The default value, may be <code>null</code>.
   * @param values       The possible values, may be <code>null</code>.
   */
  public CIAttribute(String name, boolean required, boolean fixed, String defaultValue, List<String> values) {
    this.name = name;
    this.required = required;
    this.fixed = fixed;
    this.defaultValue = defaultValue;
    // The values list is stored as passed, not copied, so later changes the caller makes to it
    // show through getValues.
    this.values = values;
  }

  /** @return The qualified name. */
  public String getName() {
    return name;
  }

  /** @return <code>true</code> if the attribute is required. */
  public boolean isRequired() {
    return required;
  }

  /** @return <code>true</code> if the value is fixed. */
  public boolean isFixed() {
    return fixed;
  }

  /** @return The default value, may be <code>null</code>. */
  public String getDefaultValue() {
    return defaultValue;
  }

  /** @return The possible values, may be <code>null</code>. */
  public List<String> getValues() {
    // Returns the constructor's own list, so changing it changes this attribute; null means no
    // allowed values were given.
    return values;
  }

  /** @return The namespace, may be <code>null</code>. */
  public String getNamespace() {
    return namespace;
  }

  /** @param namespace The namespace. */
  public void setNamespace(String namespace) {
    this.namespace = namespace;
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
   * Orders by name.
   */
  @Override
  public int compareTo(CIAttribute o) {
    // The comparison is plain char-by-char order, so "href" sorts before "id" and uppercase
    // letters sort before lowercase ones. String.valueOf turns a null name into "null", so a
    // nameless attribute sorts under that text instead of throwing.
    return String.valueOf(name).compareTo(String.valueOf(o.name));
  }

  @Override
  public String toString() {
    // May return null when the attribute was built without a name.
    return name;
  }
}
