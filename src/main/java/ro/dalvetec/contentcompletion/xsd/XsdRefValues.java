/*
 * Offers global elements for the ref attribute of an element in XSD_NS. For any other element or
 * attribute, getGroups returns null. The version given to the constructor is passed on to the
 * superclass unchanged.
 */
package ro.dalvetec.contentcompletion.xsd;

import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The global elements an element reference can refer to.
 */
public class XsdRefValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components.
   * @param editorComponents <code>true</code> to read the components collected by the editor.
   * @param version The XML Schema version of the document.
   */
  public XsdRefValues(ComponentsProvider provider, boolean editorComponents, XsdVersion version) {
    super(provider, editorComponents, version);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    return is(ns, element, XSD_NS, "element") && "ref".equals(attribute) ? new short[] {ELEMENTS} : null;
  }
}
