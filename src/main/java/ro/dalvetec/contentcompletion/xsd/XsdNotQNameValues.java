/*
 * Chooses the completion groups for a notQName attribute value: global elements when the attribute
 * sits on the any element of XSD_NS, global attributes when it sits on anyAttribute, and null
 * anywhere else; isListValue returns true, so the value is treated as a list of names.
 */
package ro.dalvetec.contentcompletion.xsd;

import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The names an XML Schema 1.1 wildcard can leave out (notQName): the global elements of an element wildcard, the global attributes of an attribute wildcard (a list of QNames).
 */
public class XsdNotQNameValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components.
   * @param editorComponents <code>true</code> to read the components collected by the editor.
   */
  public XsdNotQNameValues(ComponentsProvider provider, boolean editorComponents) {
    super(provider, editorComponents, XsdVersion.VERSION_1_0);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    if ("notQName".equals(attribute) && is(ns, element, XSD_NS, "any")) {
      return new short[] {ELEMENTS};
    }
    return "notQName".equals(attribute) && is(ns, element, XSD_NS, "anyAttribute") ? new short[] {ATTRIBUTES} : null;
  }

  @Override
  protected boolean isListValue() {
    return true;
  }
}
