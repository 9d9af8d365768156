/*
 * Walks a namespace-aware DOM document and builds a list of NamedComponent entries that is rebuilt
 * on every collect call. visit recurses through the elements. When it finds an XML Schema root it
 * hands the subtree to collectSchema, which adds the top-level declarations and then every
 * identity constraint at any depth. WSDL 1.1 and 2.0 roots have their direct children matched by
 * local name. Every element is matched by namespace URI plus local name, the names come from the
 * name attribute, and the target namespace comes from the enclosing schema or WSDL root.
 * getComponents then filters the list by group and scope.
 */
package ro.dalvetec.componentscollector.editor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ro.dalvetec.componentscollector.ComponentsGroupConstants;

/**
 * Collects the named components of a schema or WSDL document: the global declarations and
 * definitions of each XML Schema (also those embedded in a WSDL types section), the identity
 * constraints, and the WSDL 1.1 and 2.0 messages, port types, interfaces, operations, bindings
 * and services.
 */
public class ComponentsCollector implements ComponentsGroupConstants {

  private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
  private static final String WSDL11_NS = "http://schemas.xmlsoap.org/wsdl/";
  private static final String WSDL20_NS = "http://www.w3.org/ns/wsdl";

  /**
   * The components collected.
   */
  private final List<NamedComponent> components = new ArrayList<NamedComponent>();

  /**
   * Collects the components of a document, replacing the ones collected before.
   *
   * @param document The document, parsed with namespaces.
   * @param systemId Its location.
   */
  public void collect(Document document, String systemId) {
    // The list is emptied first, so each call replaces the earlier results. A null document, or
    // one with no root element, leaves the list empty.
    components.clear();
    if (document != null && document.getDocumentElement() != null) {
      visit(document.getDocumentElement(), systemId);
    }
  }

  private void visit(Element element, String systemId) {
    String ns = element.getNamespaceURI();
    String local = element.getLocalName();
    // A schema element ends the walk of its subtree, because collectSchema already handles all of
    // it. A schema inside a WSDL types section is reached by the recursion at the end of visit.
    if (XSD_NS.equals(ns) && "schema".equals(local)) {
      collectSchema(element, systemId);
      return;
    }
    if (WSDL11_NS.equals(ns) && "definitions".equals(local)) {
      String tns = attr(element, "targetNamespace");
      for (Element child : children(element)) {
        if (WSDL11_NS.equals(child.getNamespaceURI())) {
          // Children whose local name is not one of the four WSDL 1.1 names map to -1, which add
          // skips.
          add(wsdl11Group(child.getLocalName()), child, tns, systemId);
        }
      }
    } else if (WSDL20_NS.equals(ns) && "description".equals(local)) {
      String tns = attr(element, "targetNamespace");
      for (Element child : children(element)) {
        if (WSDL20_NS.equals(child.getNamespaceURI())) {
          String name = child.getLocalName();
          // Only interface, binding and service are collected at this level. Every other WSDL 2.0
          // child maps to -1 and is skipped.
          add("interface".equals(name) ? INTERFACES : "binding".equals(name) ? BINDINGS
              : "service".equals(name) ? SERVICES : -1, child, tns, systemId);
          if ("interface".equals(name)) {
            for (Element op : children(child)) {
              if (WSDL20_NS.equals(op.getNamespaceURI()) && "operation".equals(op.getLocalName())) {
                // Interface operations get the target namespace of the description, since
                // operations have none of their own.
                add(INTERFACE_OPERATIONS, op, tns, systemId);
              }
            }
          }
        }
      }
    }
    // Every element, WSDL or not, is descended into, so schemas can be found at any depth, for
    // instance inside a WSDL types section. Elements with a null namespace URI, as in a DOM built
    // without namespaces, never match.
    for (Element child : children(element)) {
      visit(child, systemId);
    }
  }

  private static int wsdl11Group(String local) {
    return "message".equals(local) ? MESSAGES : "portType".equals(local) ? PORT_TYPES
        : "binding".equals(local) ? BINDINGS : "service".equals(local) ? SERVICES : -1;
  }

  /**
   * Collects the global components of a schema and its identity constraints.
   */
  private void collectSchema(Element schema, String systemId) {
    String tns = attr(schema, "targetNamespace");
    for (Element child : children(schema)) {
      if (!XSD_NS.equals(child.getNamespaceURI())) {
        continue;
      }
      String local = child.getLocalName();
      // Only direct children of the schema are matched, so local element and attribute
      // declarations nested deeper are not collected. Anything other than the seven listed names
      // gives -1.
      int group = "element".equals(local) ? ELEMENTS : "attribute".equals(local) ? ATTRIBUTES
          : "simpleType".equals(local) ? SIMPLE_TYPES : "complexType".equals(local) ? COMPLEX_TYPES
          : "group".equals(local) ? GROUPS : "attributeGroup".equals(local) ? ATTRIBUTE_GROUPS
          : "notation".equals(local) ? NOTATIONS : -1;
      add(group, child, tns, systemId);
    }
    collectIdentityConstraints(schema, tns, systemId);
  }

  private void collectIdentityConstraints(Element element, String tns, String systemId) {
    for (Element child : children(element)) {
      String local = child.getLocalName();
      if (XSD_NS.equals(child.getNamespaceURI())
          && ("key".equals(local) || "unique".equals(local) || "keyref".equals(local))) {
        add(IDENTITY_CONSTRAINTS, child, tns, systemId);
      }
      // This recurses into every child, whatever its namespace. It finds key, unique and keyref at
      // any depth, for example under local element declarations, and files them all under the
      // schema's target namespace.
      collectIdentityConstraints(child, tns, systemId);
    }
  }

  private void add(int group, Element element, String tns, String systemId) {
    String name = attr(element, "name");
    // An unknown group (-1) or a missing name attribute drops the element. Every component that is
    // added is marked referenceable.
    if (group >= 0 && name != null) {
      components.add(new NamedComponent((short) group, name, tns, systemId, true));
    }
  }

  private static String attr(Element element, String name) {
    // The DOM getAttribute gives an empty string for an absent attribute. Checking hasAttribute
    // first makes a missing attribute come back as null instead, which add and the target
    // namespace handling rely on.
    return element.hasAttribute(name) ? element.getAttribute(name) : null;
  }

  private static List<Element> children(Element element) {
    List<Element> list = new ArrayList<Element>();
    // Only element nodes are kept, so text, comments and processing instructions are skipped. The
    // list is a fresh copy of the children at the moment of the call.
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        list.add((Element) n);
      }
    }
    return list;
  }

  /**
   * @param group A group; {@link #TYPES} gives the simple and the complex types.
   * @param scope {@link #ALL_COMPONENTS} or {@link #ALL_REFERENCEABLE_COMPONENTS_FOR_CC}.
   * @return The components of the group.
   */
  public List<NamedComponent> getComponents(short group, short scope) {
    List<NamedComponent> result = new ArrayList<NamedComponent>();
    for (NamedComponent c : components) {
      // TYPES is never stored as a group, but asking for it returns both simple and complex types.
      // For example, entries in groups ELEMENTS, SIMPLE_TYPES and COMPLEX_TYPES give the last two.
      // Because the collector marks every entry referenceable, both scopes currently return the
      // same list.
      boolean inGroup = c.getGroup() == group
          || group == TYPES && (c.getGroup() == SIMPLE_TYPES || c.getGroup() == COMPLEX_TYPES);
      if (inGroup && (scope != ALL_REFERENCEABLE_COMPONENTS_FOR_CC || c.isReferenceable())) {
        result.add(c);
      }
    }
    return result;
  }
}
