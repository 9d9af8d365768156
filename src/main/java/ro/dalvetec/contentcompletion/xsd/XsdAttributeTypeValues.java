/*
 * Offers SIMPLE_TYPES components, plus the built-in types, for the type attribute of an XML Schema
 * attribute element.
 */
package ro.dalvetec.contentcompletion.xsd;

import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The simple types an attribute declaration can have.
 */
public class XsdAttributeTypeValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components.
   * @param editorComponents <code>true</code> to read the components collected by the editor.
   * @param version The XML Schema version of the document.
   */
  public XsdAttributeTypeValues(ComponentsProvider provider, boolean editorComponents, XsdVersion version) {
    super(provider, editorComponents, version);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    // SIMPLE_TYPES makes the base class add the built-ins, including the four 1.1 ones only when
    // the given version is VERSION_1_1.
    return is(ns, element, XSD_NS, "attribute") && "type".equals(attribute) ? new short[] {SIMPLE_TYPES} : null;
  }
}
