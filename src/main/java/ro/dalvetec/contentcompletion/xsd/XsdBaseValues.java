/*
 * Offers TYPES components, plus the built-in types, for the base attribute of an XML Schema
 * restriction or extension element.
 */
package ro.dalvetec.contentcompletion.xsd;

import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The types a restriction or an extension can derive from.
 */
public class XsdBaseValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components.
   * @param editorComponents <code>true</code> to read the components collected by the editor.
   * @param version The XML Schema version of the document.
   */
  public XsdBaseValues(ComponentsProvider provider, boolean editorComponents, XsdVersion version) {
    super(provider, editorComponents, version);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    // Both element names pass through one is call, so restriction and extension get the same list.
    return is(ns, element, XSD_NS, "restriction", "extension") && "base".equals(attribute) ? new short[] {TYPES} : null;
  }
}
