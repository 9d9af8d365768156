/*
 * Answers completion questions from an XML Schema model built on demand. reloadGrammars parses the
 * built-in sources and then the document's grammars into one shared Xerces pool, turns the pool
 * into the model and runs the inherited processing. The first question reads only the built-ins if
 * no load happened yet. Every question resolves the element stack into a declaration with
 * findDeclaration. The stack's first name is looked up among the global declarations, and each
 * later name among the elements its parent's content allows. The answers then come from that
 * declaration's attribute uses and simple types. Subclasses add providers whose values are merged
 * with the schema's.
 */
package ro.dalvetec.contentcompletion.xml.schema;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.apache.xerces.xs.XSWildcard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

import ro.dalvetec.contentcompletion.xml.AttributeValuesResolver;
import ro.dalvetec.contentcompletion.xml.CIAttribute;
import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.contentcompletion.xml.CIValue;
import ro.dalvetec.contentcompletion.xml.Context;
import ro.dalvetec.contentcompletion.xml.ContextElement;
import ro.dalvetec.contentcompletion.xml.WhatAttributesCanGoHereContext;
import ro.dalvetec.contentcompletion.xml.WhatElementsCanGoHereContext;
import ro.dalvetec.contentcompletion.xml.WhatPossibleValuesHasAttributeContext;
import ro.dalvetec.xml.ProxyNamespaceMapping;

/**
 * Schema-driven completion for documents whose vocabulary comes from built-in schemas (given by
 * subclasses) and from the grammars of the document: the elements allowed inside an element, the
 * attributes of an element and the values of an attribute, read from the declarations reached by
 * walking the element stack through the content models. Values providers registered by
 * subclasses add values that the schema types do not give (references to named components).
 */
public abstract class SchemaCompletionBase extends XmlSchemaCompletion {

  private static final Logger LOG = LoggerFactory.getLogger(SchemaCompletionBase.class.getName());

  /**
   * The grammars of the document, read together with the built-in ones.
   */
  protected URL[] currentGrammars = new URL[0];

  /**
   * The values providers, in registration order.
   */
  private final List<AttributeValuesResolver> providers = new ArrayList<AttributeValuesResolver>();

  /**
   * Problems met when the grammars were read last, <code>null</code> if none.
   */
  private String loadingErrors;

  /**
   * <code>true</code> once the grammars were read.
   */
  private boolean loaded;

  /**
   * @return The built-in schemas, read before the grammars of the document.
   */
  protected abstract InputSource[] getBuiltinSources();

  /**
   * @param provider Gives values of attributes.
   */
  protected void registerProvider(AttributeValuesResolver provider) {
    providers.add(provider);
  }

  @Override
  public void loadGrammars(URL[] grammarURLs, String publicId, String systemId, String rootElement) {
    reloadGrammars(grammarURLs);
  }

  /**
   * Reads the built-in schemas and the given grammars into a new model.
   *
   * @param grammars The grammars of the document, <code>null</code> for none.
   */
  protected void reloadGrammars(URL[] grammars) {
    // Null becomes an empty array, so later reloads through ensureLoaded never see null.
    currentGrammars = grammars != null ? grammars : new URL[0];
    loadingErrors = null;
    XMLGrammarPool pool = new XMLGrammarPoolImpl();
    List<InputSource> sources = new ArrayList<InputSource>();
    for (InputSource builtin : getBuiltinSources()) {
      sources.add(builtin);
    }
    for (URL url : currentGrammars) {
      sources.add(new InputSource(url.toExternalForm()));
    }
    // Built-ins come first and all sources share one pool. A document grammar importing a built-in
    // namespace reuses the grammar already read, and a schema imported by two sources is read
    // once.
    for (InputSource source : sources) {
      try {
        GrammarPoolLoader.parseGrammars(pool, source, null, parserSettings, null,
            null, false, null, getXsdVersion());
      } catch (Exception e) {
        LOG.debug(e.getMessage(), e);
        // A failing source does not stop the others: messages are joined with newlines, and the
        // model is still built from whatever the pool holds.
        loadingErrors = (loadingErrors == null ? "" : loadingErrors + "\n") + e.getMessage();
      }
    }
    xsModel = modelLoader.loadModel(pool);
    processModel();
    updateDeclarations();
    loaded = true;
  }

  /**
   * Reads the built-in schemas the first time a question needs them.
   */
  private void ensureLoaded() {
    if (!loaded) {
      reloadGrammars(currentGrammars);
    }
  }

  @Override
  public String getLoadingErrors() {
    return loadingErrors;
  }

  // ------------------------------------------------------------------ declarations

  /**
   * @param context A context.
   * @return The declaration of the last element of the stack, <code>null</code> if the schemas
   *         do not declare it.
   */
  protected XSElementDeclaration findDeclaration(Context context) {
    ensureLoaded();
    // Example: a stack of schema then element looks up schema among the global declarations, then
    // element among the declarations allowed in schema's content. A null at any step ends the
    // walk.
    Stack stack = context.getElementStack();
    if (stack == null || stack.isEmpty()) {
      return null;
    }
    XSElementDeclaration decl = null;
    for (int i = 0; i < stack.size(); i++) {
      ContextElement element = (ContextElement) stack.get(i);
      String ns = element.getNamespace();
      String local = element.getLocalName();
      if (i == 0) {
        decl = globalDeclarations.get(key(ns, local));
      } else {
        decl = findChildDeclaration(decl, ns, local);
      }
      if (decl == null) {
        return null;
      }
    }
    return decl;
  }

  /**
   * @return The declaration of a child of an element: a local one of its content model, or a
   *         global one its wildcards allow.
   */
  private XSElementDeclaration findChildDeclaration(XSElementDeclaration parent, String ns, String local) {
    List<XSElementDeclaration> allowed = new ArrayList<XSElementDeclaration>();
    collectAllowed(parent, allowed);
    // The first match in collection order wins: local declarations of the content model, globals
    // admitted by its wildcards and members of substitution groups.
    for (XSElementDeclaration d : allowed) {
      if (local.equals(d.getName()) && same(ns, d.getNamespace())) {
        return d;
      }
    }
    return null;
  }

  private static boolean same(String ns1, String ns2) {
    // Null and the empty string both mean no namespace, so they compare equal.
    return (ns1 == null ? "" : ns1).equals(ns2 == null ? "" : ns2);
  }

  /**
   * Collects the declarations of the elements allowed in the content of an element.
   */
  private void collectAllowed(XSElementDeclaration parent, List<XSElementDeclaration> out) {
    XSTypeDefinition type = parent.getTypeDefinition();
    // Simple types and complex types without a particle allow no child elements.
    if (type instanceof XSComplexTypeDefinition) {
      XSParticle particle = ((XSComplexTypeDefinition) type).getParticle();
      if (particle != null) {
        collectTerm(particle.getTerm(), out);
      }
    }
  }

  private void collectTerm(XSTerm term, List<XSElementDeclaration> out) {
    if (term instanceof XSElementDeclaration) {
      addDeclaration((XSElementDeclaration) term, out);
    } else if (term instanceof XSModelGroup) {
      // Nested sequences, choices and alls are flattened, with occurrence and order ignored, so
      // every element anywhere in the content model is allowed whatever siblings already exist.
      XSObjectList particles = ((XSModelGroup) term).getParticles();
      for (int i = 0; i < particles.getLength(); i++) {
        collectTerm(((XSParticle) particles.item(i)).getTerm(), out);
      }
    } else if (term instanceof XSWildcard && xsModel != null) {
      XSWildcard wildcard = (XSWildcard) term;
      // A wildcard is matched against every global declaration of the model. With no model,
      // wildcards contribute nothing.
      XSNamedMap globals = xsModel.getComponents(XSConstants.ELEMENT_DECLARATION);
      for (int i = 0; i < globals.getLength(); i++) {
        XSElementDeclaration d = (XSElementDeclaration) globals.item(i);
        if (allows(wildcard, d.getNamespace())) {
          addDeclaration(d, out);
        }
      }
    }
  }

  /**
   * Adds a declaration, with the members of its substitution group when it is global.
   */
  private void addDeclaration(XSElementDeclaration decl, List<XSElementDeclaration> out) {
    // A declaration already listed is skipped whole, members included, which also removes
    // duplicates across groups.
    if (!out.contains(decl)) {
      // An abstract head is never proposed itself, but the members of its substitution group still
      // are.
      if (!decl.getAbstract()) {
        out.add(decl);
      }
      if (decl.getScope() == XSConstants.SCOPE_GLOBAL && xsModel != null) {
        XSObjectList members = xsModel.getSubstitutionGroup(decl);
        for (int i = 0; members != null && i < members.getLength(); i++) {
          XSElementDeclaration member = (XSElementDeclaration) members.item(i);
          if (!out.contains(member) && !member.getAbstract()) {
            out.add(member);
          }
        }
      }
    }
  }

  /**
   * @return <code>true</code> if the wildcard allows elements of the namespace.
   */
  private static boolean allows(XSWildcard wildcard, String namespace) {
    // Xerces lists no namespace as a null item, so an empty namespace is turned into null before
    // the list is compared.
    String ns = namespace == null || namespace.isEmpty() ? null : namespace;
    switch (wildcard.getConstraintType()) {
      case XSWildcard.NSCONSTRAINT_ANY:
        return true;
      case XSWildcard.NSCONSTRAINT_NOT: {
        StringList list = wildcard.getNsConstraintList();
        for (int i = 0; i < list.getLength(); i++) {
          String item = list.item(i);
          if (item == null ? ns == null : item.equals(ns)) {
            return false;
          }
        }
        // ##other also excludes the elements with no namespace.
        return ns != null;
      }
      default: {
        StringList list = wildcard.getNsConstraintList();
        for (int i = 0; i < list.getLength(); i++) {
          String item = list.item(i);
          // Example: a list of null and urn:a allows unqualified elements and those of urn:a, and
          // rejects urn:b.
          if (item == null ? ns == null : item.equals(ns)) {
            return true;
          }
        }
        return false;
      }
    }
  }

  // ------------------------------------------------------------------ questions

  /**
   * @param context A context.
   * @return The element at the end of the stack, <code>null</code> if the schemas do not declare it.
   */
  public CIElement findElement(Context context) {
    XSElementDeclaration decl = findDeclaration(context);
    if (decl == null) {
      return null;
    }
    ProxyNamespaceMapping mapping = context.getPrefixNamespaceMapping();
    // Element-insertion questions go through the subclass hook createElementContext; all other
    // questions get a plain element with its attributes filled in.
    if (context instanceof WhatElementsCanGoHereContext) {
      return createElementContext(decl, mapping, (WhatElementsCanGoHereContext) context);
    }
    SchemaElementContext element = new SchemaElementContext(this, decl, mapping, false, false, false);
    element.setAttributes(attributesOf(decl, mapping));
    return element;
  }

  /**
   * @param context A context whose stack ends with an element.
   * @return The declared attribute of the context, <code>null</code> if none.
   */
  public CIAttribute findAttribute(WhatPossibleValuesHasAttributeContext context) {
    XSElementDeclaration decl = findDeclaration(context);
    if (decl == null) {
      return null;
    }
    for (CIAttribute attribute : attributesOf(decl, context.getPrefixNamespaceMapping())) {
      // Matches the attribute name as written in the document, prefix included, so xml:lang or
      // a:type must use the same prefix the mapping gives.
      if (attribute.getName().equals(context.getAttributeName())) {
        return attribute;
      }
    }
    return null;
  }

  /**
   * @param context A context whose stack ends with the parent of the new element.
   * @return The elements allowed in the parent (the global ones at the root),
   *         <code>null</code> when the schemas do not declare the parent.
   */
  public List<CIElement> whatElementsCanGoHere(WhatElementsCanGoHereContext context) {
    ensureLoaded();
    Stack stack = context.getElementStack();
    List<XSElementDeclaration> allowed = new ArrayList<XSElementDeclaration>();
    if (stack == null || stack.isEmpty()) {
      // At the root every global declaration is a candidate.
      allowed.addAll(globalDeclarations.values());
    } else {
      XSElementDeclaration parent = findDeclaration(context);
      if (parent == null) {
        return null;
      }
      collectAllowed(parent, allowed);
    }
    ProxyNamespaceMapping mapping = context.getPrefixNamespaceMapping();
    List<CIElement> result = new ArrayList<CIElement>();
    for (XSElementDeclaration decl : allowed) {
      if (!canBeWritten(decl.getNamespace(), mapping)) {
        // No prefix in scope for its namespace: it cannot be written here.
        continue;
      }
      CIElement element = createElementContext(decl, mapping, context);
      element.setAttributes(attributesOf(decl, mapping));
      result.add(element);
    }
    return result;
  }

  /**
   * @return <code>true</code> if an element of the namespace can be written with the prefixes in
   *         scope.
   */
  private static boolean canBeWritten(String namespace, ProxyNamespaceMapping mapping) {
    String defaultNs = mapping.getNamespaceForPrefix("");
    if (namespace == null || namespace.isEmpty()) {
      // An unqualified element can be written only when no default namespace, or an empty one, is
      // in scope. With a default namespace of urn:x, unqualified declarations are dropped.
      return defaultNs == null || defaultNs.isEmpty();
    }
    // A namespaced element needs some prefix mapped to its namespace.
    return mapping.getPrefixForNamespace(namespace) != null;
  }

  /**
   * @param context A context whose stack ends with the element.
   * @return The attributes declared for the element; empty when the stack is empty,
   *         <code>null</code> when the schemas do not declare the element.
   */
  public List<CIAttribute> whatAttributesCanGoHere(WhatAttributesCanGoHereContext context) {
    ensureLoaded();
    Stack stack = context.getElementStack();
    if (stack == null || stack.isEmpty()) {
      // An empty stack gives an empty list, while an undeclared element gives null; callers can
      // tell the two apart.
      return new ArrayList<CIAttribute>();
    }
    XSElementDeclaration decl = findDeclaration(context);
    return decl != null ? attributesOf(decl, context.getPrefixNamespaceMapping()) : null;
  }

  /**
   * @param context A context whose stack ends with the element of the attribute.
   * @return The values the type of the attribute allows (its enumeration, or true and false for
   *         a boolean), <code>null</code> when it allows no fixed set.
   */
  public List<CIValue> whatPossibleValuesHasAttribute(WhatPossibleValuesHasAttributeContext context) {
    // findDeclaration also triggers the first load here.
    XSElementDeclaration decl = findDeclaration(context);
    if (decl == null || !(decl.getTypeDefinition() instanceof XSComplexTypeDefinition)) {
      return null;
    }
    XSObjectList uses = ((XSComplexTypeDefinition) decl.getTypeDefinition()).getAttributeUses();
    for (int i = 0; i < uses.getLength(); i++) {
      XSAttributeUse use = (XSAttributeUse) uses.item(i);
      XSAttributeDeclaration att = use.getAttrDeclaration();
      if (attributeName(att, context.getPrefixNamespaceMapping()).equals(context.getAttributeName())) {
        // A use with a default or fixed constraint passes that value on, so the matching value is
        // flagged when the CIValue is built.
        return valuesOf(att.getTypeDefinition(), use.getConstraintType() != XSConstants.VC_NONE
            ? use.getConstraintValue() : null);
      }
    }
    return null;
  }

  /**
   * @return The values of a simple type: its enumeration, or true and false for a boolean.
   */
  private static List<CIValue> valuesOf(XSSimpleTypeDefinition type, String defaultValue) {
    List<String> values = new ArrayList<String>();
    // Climbs the base types and stops at the first type giving values. A restriction of xs:string
    // with enumeration a and b gives [a, b], and a restriction of xs:boolean without facets climbs
    // to xs:boolean and gives [true, false].
    for (XSTypeDefinition t = type; t != null && values.isEmpty(); t = t.getBaseType()) {
      if (t instanceof XSSimpleTypeDefinition) {
        StringList enumeration = ((XSSimpleTypeDefinition) t).getLexicalEnumeration();
        for (int i = 0; enumeration != null && i < enumeration.getLength(); i++) {
          values.add(enumeration.item(i));
        }
        if (values.isEmpty() && "boolean".equals(t.getName())
            && "http://www.w3.org/2001/XMLSchema".equals(t.getNamespace())) {
          values.add("true");
          values.add("false");
        }
      }
      // The chain ends at a type that is its own base; without this test the loop would never end.
      if (t == t.getBaseType()) {
        break;
      }
    }
    if (values.isEmpty()) {
      return null;
    }
    List<CIValue> result = new ArrayList<CIValue>();
    for (String v : values) {
      // The sixth argument is true only for the value equal to defaultValue; attributesOf passes
      // null, so none is flagged there.
      result.add(new CIValue(v, false, null, v, 0, v.equals(defaultValue), -1));
    }
    return result;
  }

  /**
   * @return The attributes declared for an element.
   */
  private List<CIAttribute> attributesOf(XSElementDeclaration decl, ProxyNamespaceMapping mapping) {
    List<CIAttribute> result = new ArrayList<CIAttribute>();
    if (decl.getTypeDefinition() instanceof XSComplexTypeDefinition) {
      XSObjectList uses = ((XSComplexTypeDefinition) decl.getTypeDefinition()).getAttributeUses();
      for (int i = 0; i < uses.getLength(); i++) {
        XSAttributeUse use = (XSAttributeUse) uses.item(i);
        XSAttributeDeclaration att = use.getAttrDeclaration();
        // Only the value texts are kept, as the choice list of the attribute.
        List<CIValue> values = valuesOf(att.getTypeDefinition(), null);
        List<String> names = null;
        if (values != null) {
          names = new ArrayList<String>();
          for (CIValue v : values) {
            names.add(v.getValue());
          }
        }
        // The default value is set for both default and fixed constraints, while fixed is true
        // only for the latter.
        CIAttribute attribute = new CIAttribute(attributeName(att, mapping), use.getRequired(),
            use.getConstraintType() == XSConstants.VC_FIXED,
            use.getConstraintType() != XSConstants.VC_NONE ? use.getConstraintValue() : null, names);
        attribute.setNamespace(att.getNamespace());
        result.add(attribute);
      }
    }
    return result;
  }

  /**
   * @return The name of an attribute as written: qualified with its prefix when it has a namespace.
   */
  private static String attributeName(XSAttributeDeclaration att, ProxyNamespaceMapping mapping) {
    String ns = att.getNamespace();
    if (ns == null || ns.isEmpty()) {
      return att.getName();
    }
    // The XML namespace is always written with the xml prefix without needing a declaration: lang
    // in that namespace gives xml:lang.
    String prefix = "http://www.w3.org/XML/1998/namespace".equals(ns) ? "xml"
        : mapping != null ? mapping.getPrefixForNamespace(ns) : null;
    // Without a prefix, or with an empty one, the bare local name is returned: type in urn:a
    // mapped to prefix a gives a:type, unmapped it gives type.
    return prefix != null && !prefix.isEmpty() ? prefix + ":" + att.getName() : att.getName();
  }

  /**
   * Creates the element proposed for a declaration.
   *
   * @param decl The declaration.
   * @param map The prefixes in scope.
   * @param context The question.
   * @return The element.
   */
  protected SchemaElementContext createElementContext(XSElementDeclaration decl, ProxyNamespaceMapping map,
      WhatElementsCanGoHereContext context) {
    // The default ignores the question context; subclasses can override it to tailor proposals.
    return new SchemaElementContext(this, decl, map, false, false, false);
  }

  // ------------------------------------------------------------------ values providers

  /**
   * Adds the values of the registered providers.
   *
   * @param context The question.
   * @param values Receives the values.
   * @param prefix Only the values starting with it, <code>null</code> for all.
   */
  protected void collectComponentValues(WhatPossibleValuesHasAttributeContext context, List<CIValue> values,
      String prefix) {
    for (AttributeValuesResolver provider : providers) {
      // Providers are asked in registration order; a null array is skipped.
      CIValue[] provided = provider.getPossibleValues(context);
      if (provided != null) {
        for (CIValue v : provided) {
          // Case-sensitive prefix test on the value text.
          if (prefix == null || v.getValue().startsWith(prefix)) {
            values.add(v);
          }
        }
      }
    }
  }

  /**
   * Merges two lists of values, keeping the first of the values with the same text.
   *
   * @param first The first values, may be <code>null</code>.
   * @param second The other values, may be <code>null</code>.
   * @return The merged values, never <code>null</code>.
   */
  protected static List<CIValue> mergeValues(List<CIValue> first, List<CIValue> second) {
    // Keyed by value text in insertion order: first [a, b] and second [b, c] give [a, b, c], with
    // b taken from first.
    Map<String, CIValue> merged = new LinkedHashMap<String, CIValue>();
    for (List<CIValue> list : java.util.Arrays.asList(first, second)) {
      if (list != null) {
        for (CIValue v : list) {
          if (!merged.containsKey(v.getValue())) {
            merged.put(v.getValue(), v);
          }
        }
      }
    }
    return new ArrayList<CIValue>(merged.values());
  }
}
