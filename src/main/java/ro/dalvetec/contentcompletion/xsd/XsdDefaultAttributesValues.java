/*
 * Offers ATTRIBUTE_GROUPS components for the defaultAttributes attribute of an XML Schema schema
 * element, but only for XML Schema 1.1.
 */
package ro.dalvetec.contentcompletion.xsd;

import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The attribute groups a schema can name as its default attributes (XML Schema 1.1 only).
 */
public class XsdDefaultAttributesValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components.
   * @param editorComponents <code>true</code> to read the components collected by the editor.
   * @param version The XML Schema version of the document.
   */
  public XsdDefaultAttributesValues(ComponentsProvider provider, boolean editorComponents, XsdVersion version) {
    super(provider, editorComponents, version);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    // A null version was turned into 1.0 by the base constructor, so it also gives null here.
    return version == XsdVersion.VERSION_1_1 && is(ns, element, XSD_NS, "schema") && "defaultAttributes".equals(attribute)
        ? new short[] {ATTRIBUTE_GROUPS} : null;
  }
}
