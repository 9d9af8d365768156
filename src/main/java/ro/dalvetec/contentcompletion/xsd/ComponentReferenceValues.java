/*
 * Answers a completion question about an attribute whose value names components. getPossibleValues
 * finds the element and asks the subclass's getGroups which component groups apply. It reads each
 * group through components, then uses qualify to write every name as a QName with the prefix bound
 * at the attribute. When a type group was asked, it also adds the built-in XML Schema types.
 * Subclasses usually override only getGroups, plus isListValue for list attributes; a null from
 * getGroups makes the whole answer null.
 */
package ro.dalvetec.contentcompletion.xsd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import ro.dalvetec.componentscollector.ComponentsGroupConstants;
import ro.dalvetec.componentscollector.editor.NamedComponent;
import ro.dalvetec.componentscollector.model.ComponentInfo;
import ro.dalvetec.contentcompletion.xml.AttributeValuesResolver;
import ro.dalvetec.contentcompletion.xml.CIValue;
import ro.dalvetec.contentcompletion.xml.ContextElement;
import ro.dalvetec.contentcompletion.xml.WhatPossibleValuesHasAttributeContext;
import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;
import ro.dalvetec.xml.ProxyNamespaceMapping;

/**
 * The values of an attribute that refers to named components (a QName, or a list of QNames):
 * the components of the asked groups, each written with the prefix bound to its namespace at
 * the attribute, and for type references the built-in XML Schema types.
 */
public abstract class ComponentReferenceValues extends AttributeValuesResolver implements ComponentsGroupConstants {

  /** The XML Schema namespace. */
  public static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
  /** The WSDL 1.1 namespace. */
  public static final String WSDL11_NS = "http://schemas.xmlsoap.org/wsdl/";
  /** The WSDL 2.0 namespace. */
  public static final String WSDL20_NS = "http://www.w3.org/ns/wsdl";

  /**
   * The built-in datatypes of XML Schema 1.0.
   */
  private static final List<String> BUILTIN_TYPES = Arrays.asList("anyType", "anySimpleType", "string",
      "normalizedString", "token", "language", "Name", "NCName", "NMTOKEN", "NMTOKENS", "ID", "IDREF", "IDREFS",
      "ENTITY", "ENTITIES", "QName", "NOTATION", "anyURI", "boolean", "base64Binary", "hexBinary", "float",
      "double", "decimal", "integer", "nonPositiveInteger", "negativeInteger", "long", "int", "short", "byte",
      "nonNegativeInteger", "unsignedLong", "unsignedInt", "unsignedShort", "unsignedByte", "positiveInteger",
      "duration", "dateTime", "time", "date", "gYearMonth", "gYear", "gMonthDay", "gDay", "gMonth");

  /**
   * The built-in datatypes added by XML Schema 1.1.
   */
  private static final List<String> BUILTIN_TYPES_11 = Arrays.asList("anyAtomicType", "dateTimeStamp",
      "dayTimeDuration", "yearMonthDuration");

  /** Gives the components. */
  protected final ComponentsProvider provider;
  /** <code>true</code> to read the components collected by the editor. */
  protected final boolean editorComponents;
  /** The XML Schema version of the document. */
  protected final XsdVersion version;

  /**
   * Constructor.
   *
   * @param provider Gives the components.
   * @param editorComponents <code>true</code> to read the components collected by the editor,
   *          <code>false</code> for those offered to the completion.
   * @param version The XML Schema version of the document.
   */
  protected ComponentReferenceValues(ComponentsProvider provider, boolean editorComponents, XsdVersion version) {
    this.provider = provider;
    this.editorComponents = editorComponents;
    // A null version falls back to 1.0, so the 1.1 built-ins are offered only when VERSION_1_1 is
    // passed.
    this.version = version != null ? version : XsdVersion.VERSION_1_0;
  }

  /**
   * @param elementNamespace The namespace of the element of the attribute.
   * @param elementName The local name of the element.
   * @param attributeName The name of the attribute.
   * @return The groups of components the attribute refers to, <code>null</code> when this provider
   *         does not give its values.
   */
  protected abstract short[] getGroups(String elementNamespace, String elementName, String attributeName);

  /**
   * @return <code>true</code> when the value is a list of references.
   */
  protected boolean isListValue() {
    // The result is passed as the second argument of every CIValue built in getPossibleValues.
    return false;
  }

  @Override
  public CIValue[] getPossibleValues(WhatPossibleValuesHasAttributeContext context) {
    ContextElement element = elementOf(context);
    // Without an element or an attribute name nothing can be matched, so the answer is null, just
    // as for an attribute no subclass handles.
    if (element == null || context.getAttributeName() == null) {
      return null;
    }
    short[] groups = getGroups(element.getNamespace(), element.getLocalName(), context.getAttributeName());
    if (groups == null) {
      return null;
    }
    ProxyNamespaceMapping mapping = context.getPrefixNamespaceMapping();
    // The LinkedHashSet drops repeats, such as a user type with the same QName as a built-in, and
    // keeps first-seen order, so components come before built-ins.
    Set<String> values = new LinkedHashSet<String>();
    boolean types = false;
    for (short group : groups) {
      // SIMPLE_TYPES counts as a type group too, so simple type references also get the built-ins.
      types |= group == TYPES || group == SIMPLE_TYPES;
      for (String[] ref : components(group)) {
        // Each ref holds the local name at index 0 and the namespace at index 1, as components
        // builds it.
        String qName = qualify(mapping, ref[1], ref[0]);
        // A component whose namespace has no prefix in scope is left out rather than written
        // unqualified.
        if (qName != null) {
          values.add(qName);
        }
      }
    }
    if (types) {
      // The list is copied because Arrays.asList returns a fixed-size list, and addAll on it would
      // throw.
      List<String> builtins = new ArrayList<String>(BUILTIN_TYPES);
      // Example: with VERSION_1_1, the 46 names of 1.0 plus the 4 of 1.1 give 50 candidates.
      if (version == XsdVersion.VERSION_1_1) {
        builtins.addAll(BUILTIN_TYPES_11);
      }
      for (String builtin : builtins) {
        // With xmlns:xs bound to XSD_NS, string becomes xs:string; with XSD_NS as the default
        // namespace it stays string; if XSD_NS is unbound, no built-in is offered.
        String qName = qualify(mapping, XSD_NS, builtin);
        if (qName != null) {
          values.add(qName);
        }
      }
    }
    List<CIValue> result = new ArrayList<CIValue>();
    for (String v : values) {
      result.add(new CIValue(v, isListValue(), null, v, 0));
    }
    // Gives an empty array, not null, when the attribute matched but no name could be qualified.
    return result.toArray(new CIValue[0]);
  }

  /**
   * @return The element of the attribute: the parent element of the question, or the last of the
   *         element stack.
   */
  protected static ContextElement elementOf(WhatPossibleValuesHasAttributeContext context) {
    // The parent element of the question comes first; the top of the element stack is used only
    // when the parent is null.
    ContextElement element = context.getParentElement();
    if (element == null) {
      Stack stack = context.getElementStack();
      if (stack != null && !stack.isEmpty()) {
        // The stack is raw, so the top is cast; a null or empty stack leaves the result null.
        element = (ContextElement) stack.peek();
      }
    }
    return element;
  }

  /**
   * @return The local name and namespace of each component of a group.
   */
  protected List<String[]> components(short group) {
    List<String[]> refs = new ArrayList<String[]>();
    // A null provider gives an empty list instead of failing.
    if (provider != null) {
      // Both sources yield name and namespace in the same order, so callers cannot tell which one
      // was read.
      if (editorComponents) {
        for (NamedComponent c : provider.getEditorComponents(group)) {
          refs.add(new String[] {c.getName(), c.getNamespace()});
        }
      } else {
        for (ComponentInfo c : provider.getComponents(group)) {
          refs.add(new String[] {c.getName(), c.getNamespace()});
        }
      }
    }
    return refs;
  }

  /**
   * @param mapping The prefixes in scope.
   * @param namespace A namespace, <code>null</code> or empty for none.
   * @param localName A local name.
   * @return The QName as written at the attribute, <code>null</code> when no prefix is bound to the
   *         namespace.
   */
  protected static String qualify(ProxyNamespaceMapping mapping, String namespace, String localName) {
    if (namespace == null || namespace.isEmpty()) {
      // A name with no namespace can only be written unprefixed. That is correct only while no
      // default namespace is declared; otherwise the name would resolve into that namespace, so
      // null is returned.
      String defaultNs = mapping.getNamespaceForPrefix("");
      return defaultNs == null || defaultNs.isEmpty() ? localName : null;
    }
    String prefix = mapping.getPrefixForNamespace(namespace);
    if (prefix == null) {
      return null;
    }
    // Example: urn:a bound to p gives p:name; urn:a as the default namespace, with an empty
    // prefix, gives just name.
    return prefix.isEmpty() ? localName : prefix + ":" + localName;
  }

  /**
   * @return <code>true</code> if the element is the named element of the namespace.
   */
  protected static boolean is(String ns, String local, String expectedNs, String... expectedLocals) {
    // equals is called on expectedNs, so a null ns gives false rather than an exception.
    if (!expectedNs.equals(ns)) {
      return false;
    }
    // Several names may be given, as with restriction or extension; the first equal one matches.
    for (String l : expectedLocals) {
      if (l.equals(local)) {
        return true;
      }
    }
    return false;
  }
}
