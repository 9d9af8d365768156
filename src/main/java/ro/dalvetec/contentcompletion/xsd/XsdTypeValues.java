/*
 * Offers types for the type attribute of an element in XSD_NS. When the superclass version field
 * is VERSION_1_1, it also offers them for the type attribute of alternative; everywhere else
 * getGroups returns null.
 */
package ro.dalvetec.contentcompletion.xsd;

import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The types an element declaration (or an XML Schema 1.1 type alternative) can have.
 */
public class XsdTypeValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components.
   * @param editorComponents <code>true</code> to read the components collected by the editor.
   * @param version The XML Schema version of the document.
   */
  public XsdTypeValues(ComponentsProvider provider, boolean editorComponents, XsdVersion version) {
    super(provider, editorComponents, version);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    // Because && binds tighter than ||, the version test guards only the alternative branch, so
    // element/type matches in both versions.
    if (is(ns, element, XSD_NS, "element") && "type".equals(attribute)
        || version == XsdVersion.VERSION_1_1 && is(ns, element, XSD_NS, "alternative") && "type".equals(attribute)) {
      return new short[] {TYPES};
    }
    return null;
  }
}
