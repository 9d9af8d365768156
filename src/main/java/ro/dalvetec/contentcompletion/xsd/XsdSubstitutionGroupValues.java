/*
 * Offers global elements for the substitutionGroup attribute of an element in XSD_NS and returns
 * null anywhere else. The version given to the constructor is handed on unchanged to the
 * superclass.
 */
package ro.dalvetec.contentcompletion.xsd;

import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The global elements an element can be substitutable for.
 */
public class XsdSubstitutionGroupValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components.
   * @param editorComponents <code>true</code> to read the components collected by the editor.
   * @param version The XML Schema version of the document.
   */
  public XsdSubstitutionGroupValues(ComponentsProvider provider, boolean editorComponents, XsdVersion version) {
    super(provider, editorComponents, version);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    return is(ns, element, XSD_NS, "element") && "substitutionGroup".equals(attribute) ? new short[] {ELEMENTS} : null;
  }
}
