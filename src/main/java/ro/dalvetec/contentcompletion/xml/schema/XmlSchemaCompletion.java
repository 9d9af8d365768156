package ro.dalvetec.contentcompletion.xml.schema;

import java.net.URL;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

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

  @Override
  public void loadGrammars(URL[] grammarURLs, String publicId, String systemId, String rootElement) {
    elements.clear();
    String[] uris = new String[grammarURLs.length];
    for (int i = 0; i < grammarURLs.length; i++) {
      uris[i] = grammarURLs[i].toExternalForm();
    }
    model = new XMLSchemaLoader().loadURIList(new org.apache.xerces.impl.xs.util.StringListImpl(uris, uris.length));
    if (model == null) {
      throw new IllegalArgumentException("The schema cannot be read: " + String.join(", ", uris));
    }
    Map<XSElementDeclaration, Boolean> seen = new IdentityHashMap<XSElementDeclaration, Boolean>();
    XSNamedMap globals = model.getComponents(XSConstants.ELEMENT_DECLARATION);
    for (int i = 0; i < globals.getLength(); i++) {
      collect((XSElementDeclaration) globals.item(i), seen);
    }
  }

  /**
   * Adds an element declaration and the local ones of its content.
   *
   * @param decl The declaration.
   * @param seen The declarations already added.
   */
  private void collect(XSElementDeclaration decl, Map<XSElementDeclaration, Boolean> seen) {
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
        String value = use.getConstraintType() != XSConstants.VC_NONE ? use.getConstraintValue()
            : use.getAttrDeclaration().getConstraintType() != XSConstants.VC_NONE
                ? use.getAttrDeclaration().getConstraintValue() : null;
        CIAttribute attribute = new CIAttribute(use.getAttrDeclaration().getName(), use.getRequired(),
            use.getConstraintType() == XSConstants.VC_FIXED, value, enumeration(use.getAttrDeclaration().getTypeDefinition()));
        attribute.setNamespace(use.getAttrDeclaration().getNamespace());
        attributes.add(attribute);
      }
      XSParticle particle = complex.getParticle();
      if (particle != null) {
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
