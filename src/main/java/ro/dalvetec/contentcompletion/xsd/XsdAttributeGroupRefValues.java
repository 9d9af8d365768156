/*
 * Offers ATTRIBUTE_GROUPS components for the ref attribute of an XML Schema attributeGroup
 * element, qualified by the base class.
 */
package ro.dalvetec.contentcompletion.xsd;

import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The attribute groups an attribute group reference can refer to.
 */
public class XsdAttributeGroupRefValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components.
   * @param editorComponents <code>true</code> to read the components collected by the editor.
   */
  public XsdAttributeGroupRefValues(ComponentsProvider provider, boolean editorComponents) {
    // The caller chooses the source; version 1.0 is fixed because attribute groups bring no
    // built-in types.
    super(provider, editorComponents, XsdVersion.VERSION_1_0);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    return is(ns, element, XSD_NS, "attributeGroup") && "ref".equals(attribute) ? new short[] {ATTRIBUTE_GROUPS} : null;
  }
}
