/*
 * Reads XML Schema files through Xerces into an XSModel and turns its element declarations into
 * completion elements. loadGrammars builds the model, processModel walks every global declaration
 * and, depth first through content models, every local one, recording each once with its
 * attributes, and updateDeclarations indexes the globals by namespace and name. collectElements
 * relies on that index to tell global from local, so both passes must have run on the same model.
 * Separately, processElementType and expandParticle build the content a SchemaElementContext
 * inserts, called back from its getChildren.
 */
package ro.dalvetec.contentcompletion.xml.schema;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.xerces.impl.xs.XMLSchemaLoader;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.apache.xerces.xs.StringList;

import ro.dalvetec.contentcompletion.xml.CIAttribute;
import ro.dalvetec.contentcompletion.xml.CIElement;
import ro.dalvetec.contentcompletion.xml.GrammarSource;
import ro.dalvetec.ecss.extensions.api.link.IDTypeRecognizer;
import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;
import ro.dalvetec.xml.ProxyNamespaceMapping;

/**
 * Reads the element declarations of XML Schemas (global and local), with their attributes, through
 * the Xerces schema model.
 */
public class XmlSchemaCompletion implements GrammarSource {

  /**
   * The schema model read last, <code>null</code> before.
   */
  protected XSModel model;

  /**
   * The elements read.
   */
  private final List<CIElement> elements = new ArrayList<CIElement>();

  /**
   * The schema model the completion works on, <code>null</code> before one is read.
   */
  protected XSModel xsModel;

  /**
   * Builds a schema model from the grammars of a grammar pool.
   */
  protected final SchemaModelLoader modelLoader = new SchemaModelLoader();

  /**
   * The Xerces features set when grammars are parsed, by feature name.
   */
  protected final Map<String, Boolean> parserSettings = new HashMap<String, Boolean>();

  /**
   * The declarations of the model: the global elements, by namespace and local name.
   */
  protected final Map<String, XSElementDeclaration> globalDeclarations = new HashMap<String, XSElementDeclaration>();

  /**
   * The deepest nesting expanded when the content of an element is built.
   */
  protected static final int MAX_RECURSION_LEVEL = 10;

  /**
   * Clears the elements before loading, so a failed load leaves no elements and then throws
   * IllegalArgumentException naming every URI.
   */
  @Override
  public void loadGrammars(URL[] grammarURLs, String publicId, String systemId, String rootElement) {
    elements.clear();
    String[] uris = new String[grammarURLs.length];
    for (int i = 0; i < grammarURLs.length; i++) {
      uris[i] = grammarURLs[i].toExternalForm();
    }
    // Each URL's external form is handed to Xerces as one list, so all schemas land in a single
    // model.
    model = new XMLSchemaLoader().loadURIList(new org.apache.xerces.impl.xs.util.StringListImpl(uris, uris.length));
    if (model == null) {
      throw new IllegalArgumentException("The schema cannot be read: " + String.join(", ", uris));
    }
    // xsModel must be set before processModel and updateDeclarations, since both read it.
    xsModel = model;
    processModel();
    updateDeclarations();
  }

  /**
   * Reads the elements of {@link #xsModel}: the global ones and the local ones of their content.
   */
  protected void processModel() {
    // Clearing first keeps a reload from duplicating elements.
    elements.clear();
    model = xsModel;
    if (xsModel == null) {
      return;
    }
    // Keyed by object identity: a global reached both directly and through ref is added once,
    // recursive content models stop, and same-named local declarations in different types are
    // distinct objects, so each is added.
    Map<XSElementDeclaration, Boolean> seen = new IdentityHashMap<XSElementDeclaration, Boolean>();
    XSNamedMap globals = xsModel.getComponents(XSConstants.ELEMENT_DECLARATION);
    for (int i = 0; i < globals.getLength(); i++) {
      collect((XSElementDeclaration) globals.item(i), seen);
    }
  }

  /**
   * Indexes the global element declarations of {@link #xsModel} by namespace and local name.
   */
  protected void updateDeclarations() {
    // Clearing drops globals of an earlier model.
    globalDeclarations.clear();
    if (xsModel != null) {
      XSNamedMap globals = xsModel.getComponents(XSConstants.ELEMENT_DECLARATION);
      for (int i = 0; i < globals.getLength(); i++) {
        XSElementDeclaration decl = (XSElementDeclaration) globals.item(i);
        globalDeclarations.put(key(decl.getNamespace(), decl.getName()), decl);
      }
    }
  }

  /**
   * @param namespace A namespace, <code>null</code> or empty for none.
   * @param localName A local name.
   * @return The key of a declaration in {@link #globalDeclarations}.
   */
  protected static String key(String namespace, String localName) {
    // For example key("urn:a", "b") gives "{urn:a}b"; null and "" namespaces both give "{}b", so
    // either form matches.
    return "{" + (namespace != null ? namespace : "") + "}" + localName;
  }

  /**
   * @return The elements read, for the completion.
   */
  public List<CIElement> getCompletions() {
    // Global and local elements of every namespace, unsorted.
    return collectElements(true, true, false, null);
  }

  /**
   * @param globals <code>true</code> for the global elements.
   * @param locals <code>true</code> for the local elements.
   * @param sorted <code>true</code> to sort by name.
   * @param namespace Only the elements of this namespace, <code>null</code> for all.
   * @return The elements read.
   */
  protected List<CIElement> collectElements(boolean globals, boolean locals, boolean sorted, String namespace) {
    List<CIElement> result = new ArrayList<CIElement>();
    for (CIElement element : elements) {
      // An element counts as global whenever a global declaration has the same namespace and name,
      // so a local declaration sharing a global's name is treated as global.
      boolean global = globalDeclarations.containsKey(key(element.getNamespace(), element.getName()));
      // With globals true and locals false only those globals pass; a non-null namespace must
      // match exactly, so "" and null differ here.
      if ((global ? globals : locals) && (namespace == null || namespace.equals(element.getNamespace()))) {
        result.add(element);
      }
    }
    if (sorted) {
      // Sorts by CIElement's natural ordering.
      java.util.Collections.sort(result);
    }
    return result;
  }

  /**
   * @return Problems met when the grammars were read, <code>null</code> if none.
   */
  public String getLoadingErrors() {
    return null;
  }

  /**
   * @return The XML Schema version of the grammars.
   */
  protected XsdVersion getXsdVersion() {
    return XsdVersion.VERSION_1_0;
  }

  /**
   * Adds to an element context the content its declaration requires.
   *
   * @param xsElement The declaration.
   * @param ciElement The element; only a {@link SchemaElementContext} takes content.
   * @param namespaceMapping The prefixes in scope.
   * @param recursionLevel The nesting reached.
   * @param stack The declarations being expanded, to stop on recursion.
   * @param optionalChildren <code>true</code> to add the optional children too.
   * @param unbounded <code>true</code> to add the first choice of a choice.
   */
  public void processElementType(XSElementDeclaration xsElement, CIElement ciElement,
      ProxyNamespaceMapping namespaceMapping, int recursionLevel, Stack stack, boolean optionalChildren,
      boolean unbounded) {
    // A complex type is expanded through its particle, and one without a particle adds nothing. A
    // simple type only records its name as the type description, which is null for an anonymous
    // type.
    XSTypeDefinition type = xsElement.getTypeDefinition();
    if (type instanceof XSComplexTypeDefinition) {
      XSParticle particle = ((XSComplexTypeDefinition) type).getParticle();
      if (particle != null) {
        processParticle(particle, ciElement, namespaceMapping, recursionLevel, stack, optionalChildren, unbounded);
      }
    } else if (type != null) {
      ciElement.setTypeDescription(type.getName());
    }
  }

  /**
   * Adds the elements of a particle to an element context.
   *
   * @param particle The particle.
   * @param parent The element context.
   * @param namespaceMapping The prefixes in scope.
   * @param recursionLevel The nesting reached.
   * @param stack The declarations being expanded.
   * @param optContent <code>true</code> to add the optional content too.
   * @param addFirstChoice <code>true</code> to add the first choice of a choice.
   */
  public void processParticle(XSParticle particle, CIElement parent, ProxyNamespaceMapping namespaceMapping,
      int recursionLevel, Stack stack, boolean optContent, boolean addFirstChoice) {
    // Passes nested false, so only direct children are added; each child's content is built later
    // by its own getChildren.
    expandParticle(particle, parent, namespaceMapping, recursionLevel, optContent, addFirstChoice, false, stack);
  }

  /**
   * Adds the elements of a particle to an element context: the required ones, the optional ones
   * when asked, and of a choice its first branch when asked. With <code>nested</code> the content
   * of each added element is expanded in turn.
   *
   * @param particle The particle.
   * @param parent The element context; other elements take no content.
   * @param namespaceMapping The prefixes in scope.
   * @param recursionLevel The nesting reached.
   * @param optContent <code>true</code> to add the optional content.
   * @param addFirstChoice <code>true</code> to add the first branch of a choice.
   * @param nested <code>true</code> to expand the content of the added elements.
   * @param stack The declarations being expanded.
   */
  @SuppressWarnings("unchecked")
  protected void expandParticle(XSParticle particle, CIElement parent, ProxyNamespaceMapping namespaceMapping,
      int recursionLevel, boolean optContent, boolean addFirstChoice, boolean nested, Stack stack) {
    // Stops when there is no SchemaElementContext to add to, beyond the depth limit, or when the
    // particle has minOccurs 0 and optional content is not wanted. That last check also applies to
    // groups, so an optional sequence drops all its members.
    if (!(parent instanceof SchemaElementContext) || recursionLevel > MAX_RECURSION_LEVEL
        || (particle.getMinOccurs() == 0 && !optContent)) {
      return;
    }
    XSTerm term = particle.getTerm();
    if (term instanceof XSElementDeclaration) {
      XSElementDeclaration decl = (XSElementDeclaration) term;
      // A declaration already on the stack is an ancestor being expanded; adding it again would
      // recurse without end, for example an element a whose content contains a.
      if (stack.contains(decl)) {
        return;
      }
      // The child is optional when minOccurs is 0; optContent becomes its optionalChildren, so its
      // own later expansion applies the same rule.
      SchemaElementContext child = new SchemaElementContext(this, decl, namespaceMapping,
          particle.getMinOccurs() == 0, optContent, particle.getMaxOccursUnbounded());
      ((SchemaElementContext) parent).addChild(child);
      if (nested) {
        // Pushing and popping around the call keeps the stack equal to the chain of ancestors.
        stack.push(decl);
        processElementType(decl, child, namespaceMapping, recursionLevel + 1, stack, optContent, addFirstChoice);
        stack.pop();
      }
    } else if (term instanceof XSModelGroup) {
      XSModelGroup group = (XSModelGroup) term;
      XSObjectList particles = group.getParticles();
      // Only the first branch of a choice, and only when asked; optContent is forced true so that
      // branch is added even if its minOccurs is 0. The other branches are never added.
      if (group.getCompositor() == XSModelGroup.COMPOSITOR_CHOICE) {
        if (addFirstChoice && particles.getLength() > 0) {
          expandParticle((XSParticle) particles.item(0), parent, namespaceMapping, recursionLevel, true,
              addFirstChoice, nested, stack);
        }
      } else {
        // Sequence and all groups add every member in order, each filtered by its own minOccurs.
        for (int i = 0; i < particles.getLength(); i++) {
          expandParticle((XSParticle) particles.item(i), parent, namespaceMapping, recursionLevel, optContent,
              addFirstChoice, nested, stack);
        }
      }
    }
  }

  /**
   * Adds an element declaration and the local ones of its content.
   *
   * @param decl The declaration.
   * @param seen The declarations already added.
   */
  private void collect(XSElementDeclaration decl, Map<XSElementDeclaration, Boolean> seen) {
    // put returns the previous value, so non-null means already added; marking before walking the
    // content is what stops cycles.
    if (seen.put(decl, Boolean.TRUE) != null) {
      return;
    }
    CIElement element = new CIElement(decl.getName(), decl.getNamespace(), null);
    List<CIAttribute> attributes = new ArrayList<CIAttribute>();
    XSTypeDefinition type = decl.getTypeDefinition();
    if (type instanceof XSComplexTypeDefinition) {
      XSComplexTypeDefinition complex = (XSComplexTypeDefinition) type;
      XSObjectList uses = complex.getAttributeUses();
      for (int i = 0; i < uses.getLength(); i++) {
        XSAttributeUse use = (XSAttributeUse) uses.item(i);
        // Takes the attribute use's default or fixed value if the use has a constraint, else the
        // declaration's, else null; e.g. a use without a constraint on a declaration with
        // fixed="x" gives "x".
        String value = use.getConstraintType() != XSConstants.VC_NONE ? use.getConstraintValue()
            : use.getAttrDeclaration().getConstraintType() != XSConstants.VC_NONE
                ? use.getAttrDeclaration().getConstraintValue() : null;
        // The fixed flag looks only at the use's own constraint type, while the value may come
        // from the declaration.
        CIAttribute attribute = new CIAttribute(use.getAttrDeclaration().getName(), use.getRequired(),
            use.getConstraintType() == XSConstants.VC_FIXED, value, enumeration(use.getAttrDeclaration().getTypeDefinition()));
        attribute.setNamespace(use.getAttrDeclaration().getNamespace());
        attributes.add(attribute);
      }
      XSParticle particle = complex.getParticle();
      if (particle != null) {
        // Local declarations of the content are added before this element, so descendants precede
        // their ancestor in the list.
        collectTerm(particle.getTerm(), seen);
      }
    }
    element.setAttributes(attributes);
    elements.add(element);
  }

  /**
   * @param term A term of a content model.
   * @param seen The declarations already added.
   */
  private void collectTerm(XSTerm term, Map<XSElementDeclaration, Boolean> seen) {
    // Terms that are neither declarations nor groups, such as wildcards, add nothing.
    if (term instanceof XSElementDeclaration) {
      collect((XSElementDeclaration) term, seen);
    } else if (term instanceof XSModelGroup) {
      XSObjectList particles = ((XSModelGroup) term).getParticles();
      for (int i = 0; i < particles.getLength(); i++) {
        collectTerm(((XSParticle) particles.item(i)).getTerm(), seen);
      }
    }
  }

  /**
   * @param type A simple type.
   * @return Its enumerated values, <code>null</code> when it has none.
   */
  private static List<String> enumeration(XSSimpleTypeDefinition type) {
    // Both a missing type and a type without enumeration facets give null, never an empty list.
    if (type == null) {
      return null;
    }
    StringList values = type.getLexicalEnumeration();
    if (values == null || values.getLength() == 0) {
      return null;
    }
    List<String> list = new ArrayList<String>();
    for (int i = 0; i < values.getLength(); i++) {
      list.add(values.item(i));
    }
    return list;
  }

  @Override
  public List<CIElement> getElements() {
    // A copy, so callers cannot change the list read by collectElements.
    return new ArrayList<CIElement>(elements);
  }

  @Override
  public IDTypeRecognizer getIDTypeRecognizer() {
    return null;
  }

  @Override
  public boolean isDisposed() {
    return false;
  }
}
