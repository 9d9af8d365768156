/*
 * Offers the distinct non-empty namespaces of the document's elements, attributes, types, groups
 * and attribute groups for the namespace attribute of an XML Schema import element. It reuses
 * getGroups and components from the base class but replaces getPossibleValues, so the values are
 * raw namespace URIs rather than QNames.
 */
package ro.dalvetec.contentcompletion.xsd;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.dalvetec.contentcompletion.xml.CIValue;
import ro.dalvetec.contentcompletion.xml.ContextElement;
import ro.dalvetec.contentcompletion.xml.WhatPossibleValuesHasAttributeContext;
import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The namespaces an import can name: the target namespaces of the components of the document.
 */
public class XsdImportNamespaceValues extends ComponentReferenceValues {
  /**
   * The groups whose namespaces are offered.
   */
  private static final short[] NAMESPACE_GROUPS = {ELEMENTS, ATTRIBUTES, TYPES, GROUPS, ATTRIBUTE_GROUPS};

  /**
   * @param provider Gives the components.
   * @param editorComponents <code>true</code> to read the components collected by the editor.
   */
  public XsdImportNamespaceValues(ComponentsProvider provider, boolean editorComponents) {
    super(provider, editorComponents, XsdVersion.VERSION_1_0);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    return is(ns, element, XSD_NS, "import") && "namespace".equals(attribute) ? NAMESPACE_GROUPS : null;
  }

  @Override
  public CIValue[] getPossibleValues(WhatPossibleValuesHasAttributeContext context) {
    ContextElement element = elementOf(context);
    // getGroups serves only as the match test here; a null attribute name also fails it, because
    // the literal's equals is used.
    if (element == null || getGroups(element.getNamespace(), element.getLocalName(), context.getAttributeName()) == null) {
      return null;
    }
    // The set removes namespaces shared by several components and keeps the first-seen order
    // across the groups.
    Set<String> namespaces = new LinkedHashSet<String>();
    for (short group : NAMESPACE_GROUPS) {
      for (String[] ref : components(group)) {
        // Components with a null or empty namespace add no value.
        if (ref[1] != null && !ref[1].isEmpty()) {
          namespaces.add(ref[1]);
        }
      }
    }
    List<CIValue> result = new ArrayList<CIValue>();
    for (String ns : namespaces) {
      result.add(new CIValue(ns, false, null, ns, 0));
    }
    return result.toArray(new CIValue[0]);
  }
}
