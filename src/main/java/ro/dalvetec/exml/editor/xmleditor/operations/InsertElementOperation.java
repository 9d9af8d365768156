/*
 * Describes one element insertion: the name, an optional default namespace, where it goes, and an
 * ordered attribute list filled by addAttribute after construction. toXML writes it as one empty
 * element with the attributes in the order they were added, and escape protects the quoted values.
 */
package ro.dalvetec.exml.editor.xmleditor.operations;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.exml.editor.xmleditor.operations.context.InsertOperationContext;

/**
 * Inserts an element, with attributes, relative to a context node.
 */
public class InsertElementOperation implements IXMLEditorOperation {

  /** The element name. */
  private final String name;
  /** The element namespace, <code>null</code> for none. */
  private final String namespace;
  /** Where the element goes. */
  private final InsertOperationContext context;
  /** The attributes of the element. */
  private final List<QFAttribute> attributes = new ArrayList<QFAttribute>();

  /**
   * Constructor.
   *
   * @param name The element name.
   * @param namespace The element namespace, <code>null</code> for none.
   * @param context Where the element goes.
   */
  public InsertElementOperation(String name, String namespace, InsertOperationContext context) {
    this.name = name;
    this.namespace = namespace;
    this.context = context;
  }

  /**
   * @param attribute An attribute of the element.
   */
  public void addAttribute(QFAttribute attribute) {
    // The order of calls is kept; adding the same name twice writes it twice in toXML.
    attributes.add(attribute);
  }

  /** @return The element name. */
  public String getName() {
    return name;
  }

  /** @return The element namespace, <code>null</code> for none. */
  public String getNamespace() {
    return namespace;
  }

  /** @return Where the element goes. */
  public InsertOperationContext getContext() {
    return context;
  }

  /** @return The attributes of the element. */
  public List<QFAttribute> getAttributes() {
    // The list itself is returned, not a copy, so additions through it also reach toXML.
    return attributes;
  }

  /**
   * @return The element as XML, for instance <code>&lt;target name="compil"/&gt;</code>.
   */
  public String toXML() {
    // Always an empty element: name "p", namespace "urn:x" and attribute class="a<b" give <p
    // xmlns="urn:x" class="a&lt;b"/>.
    StringBuilder sb = new StringBuilder("<").append(name);
    if (namespace != null) {
      sb.append(" xmlns=\"").append(escape(namespace)).append('"');
    }
    for (QFAttribute attribute : attributes) {
      // Attribute names are written unescaped, and the attribute namespace is not written.
      sb.append(' ').append(attribute.getName()).append("=\"").append(escape(attribute.getValue())).append('"');
    }
    return sb.append("/>").toString();
  }

  /**
   * @param value An attribute value.
   *
   * @return The value escaped for a double-quoted attribute.
   */
  private static String escape(String value) {
    // The ampersand is replaced first, so the & in &lt; or &quot; is not escaped again; a null
    // value becomes an empty string.
    return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }
}
