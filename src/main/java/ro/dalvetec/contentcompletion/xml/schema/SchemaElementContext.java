/*
 * Wraps one element declaration as a completion proposal whose inserted content is built on first
 * use. getChildren asks the owning XmlSchemaCompletion to expand the declaration's type, and that
 * expansion calls back addChild on this object for each direct child it adds. Name, namespace and
 * prefix are fixed at construction, while the stored flags are handed on to the expansion. The
 * stack starts with only this declaration, so a child with the same declaration as its parent is
 * never added.
 */
package ro.dalvetec.contentcompletion.xml.schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.xerces.xs.XSElementDeclaration;

import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.xml.ProxyNamespaceMapping;

/**
 * An element proposed by the schema completion, with its declaration and the content inserted
 * with it (built on first use from the declaration).
 */
public class SchemaElementContext extends CIElement {
  /** The completion the declaration comes from. */
  private final XmlSchemaCompletion schema;
  /** The declaration. */
  private final XSElementDeclaration declaration;
  /** The prefixes in scope. */
  private final ProxyNamespaceMapping namespaceMapping;
  /** <code>true</code> if the element may be left out. */
  private final boolean optional;
  /** <code>true</code> to insert the optional children too. */
  private final boolean optionalChildren;
  /** <code>true</code> if the element may repeat. */
  private final boolean unbounded;
  /** The content inserted with the element, <code>null</code> until built. */
  private List<CIElement> children;

  /**
   * Constructor.
   *
   * @param sch The completion the declaration comes from.
   * @param xsElement The declaration.
   * @param namespaceMapping The prefixes in scope, <code>null</code> for none.
   * @param optional <code>true</code> if the element may be left out.
   * @param optionalChildren <code>true</code> to insert the optional children too.
   * @param unbounded <code>true</code> if the element may repeat.
   */
  public SchemaElementContext(XmlSchemaCompletion sch, XSElementDeclaration xsElement,
      ProxyNamespaceMapping namespaceMapping, boolean optional, boolean optionalChildren, boolean unbounded) {
    // An empty namespace becomes null, and the prefix is null when there is no mapping, no
    // namespace, or only a default (empty) prefix.
    super(xsElement.getName(), emptyToNull(xsElement.getNamespace()),
        prefix(namespaceMapping, xsElement.getNamespace()));
    this.schema = sch;
    this.declaration = xsElement;
    this.namespaceMapping = namespaceMapping;
    this.optional = optional;
    this.optionalChildren = optionalChildren;
    this.unbounded = unbounded;
  }

  /**
   * Maps both null and "" to null, so a no-namespace declaration gives a null namespace either
   * way.
   */
  private static String emptyToNull(String s) {
    return s == null || s.isEmpty() ? null : s;
  }

  /**
   * @return The prefix bound to the namespace, <code>null</code> for none or the default one.
   */
  private static String prefix(ProxyNamespaceMapping mapping, String namespace) {
    if (mapping == null || namespace == null || namespace.isEmpty()) {
      return null;
    }
    String prefix = mapping.getPrefixForNamespace(namespace);
    // An empty prefix means the namespace is the default one, so null is returned and the name is
    // written unprefixed.
    return prefix == null || prefix.isEmpty() ? null : prefix;
  }

  /**
   * @return The declaration.
   */
  public XSElementDeclaration getDeclaration() {
    return declaration;
  }

  /**
   * @return <code>true</code> if the element may be left out.
   */
  public boolean isOptional() {
    return optional;
  }

  /**
   * @return <code>true</code> if the element may repeat.
   */
  public boolean isUnbounded() {
    return unbounded;
  }

  /**
   * @return The content inserted with the element.
   */
  @SuppressWarnings("unchecked")
  public List<CIElement> getChildren() {
    // Built only on the first call; later calls return the same list. If addChild ran first, the
    // list is already non-null and the declaration is never expanded.
    if (children == null) {
      children = new ArrayList<CIElement>();
      // Seeding the stack with this declaration makes expandParticle skip any child whose
      // declaration is this same one.
      Stack stack = new Stack();
      stack.push(declaration);
      // Level 0 and a false last argument, so choices add no branch; the expansion adds each child
      // through addChild into the list allocated above.
      schema.processElementType(declaration, this, namespaceMapping, 0, stack, optionalChildren, false);
    }
    return children;
  }

  /**
   * @param child An element of the content inserted with this one.
   */
  public void addChild(CIElement child) {
    // Creates the list on demand so children can be added whether or not getChildren ran.
    if (children == null) {
      children = new ArrayList<CIElement>();
    }
    children.add(child);
  }
}
