package ro.dalvetec.contentcompletion.xml.wsdl;

import org.apache.xerces.xs.XSElementDeclaration;

import ro.dalvetec.contentcompletion.xml.schema.SchemaElementContext;
import ro.dalvetec.contentcompletion.xml.schema.XmlSchemaCompletion;
import ro.dalvetec.xml.ProxyNamespaceMapping;

/**
 * Context node for an XSD element declaration carrying the qualified name and namespace
 * of the context element.
 */
public class QualifiedElementContext extends SchemaElementContext {
  /** The qualified name of the context element. */
  private String parentQName;
  /** The namespace of the context element. */
  private String parentNamespace;
  
  /**
   * Constructor.
   * @param sch The schema that contains the element declaration.
   * @param xsElement The element declaration.
   * @param namespaceMapping The namespace mapping bindings.
   * @param parentQName The qualified name of the context element.
   * @param parentNamespace The namespace of the context element.
   */
  public QualifiedElementContext(
      XmlSchemaCompletion sch,
      XSElementDeclaration xsElement, 
      ProxyNamespaceMapping namespaceMapping,
      boolean optional,
      boolean optionalChildren,
      boolean unbounded,
      String parentQName,
      String parentNamespace) {
    // The three flags go to the superclass unchanged. The parent name and namespace are only
    // stored here, and either may be null when no context element was available.
    super (sch, xsElement, namespaceMapping, optional, optionalChildren, unbounded);      
    this.parentQName = parentQName;
    this.parentNamespace = parentNamespace;
  }
  
  /**
   * Get the qualified name of the context element.
   * @return the qualified name.
   */
  public String getParentQName() {
    return parentQName;
  }
  
  /**
   * Set the qualified name of the context element.
   * @param parentQName The qualified name to set.
   */
  public void setParentQName(String parentQName) {
    // Both parent fields stay mutable through these setters, and the getters return whatever was
    // set last.
    this.parentQName = parentQName;
  }
  
  /**
   * Get the namespace of the context element.
   * @return the namespace.
   */
  public String getParentNamespace() {
    return parentNamespace;
  }
  
  /**
   * Set the namespace of the context element.
   * @param parentNamespace The namespace to set.
   */
  public void setParentNamespace(String parentNamespace) {
    this.parentNamespace = parentNamespace;
  }
}
