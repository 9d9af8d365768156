/*
 * Offers GROUPS components for the ref attribute of an XML Schema group element, qualified by the
 * base class.
 */
package ro.dalvetec.contentcompletion.xsd;

import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The model groups a group reference can refer to.
 */
public class XsdGroupRefValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components.
   * @param editorComponents <code>true</code> to read the components collected by the editor.
   */
  public XsdGroupRefValues(ComponentsProvider provider, boolean editorComponents) {
    super(provider, editorComponents, XsdVersion.VERSION_1_0);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    // Only ref is handled; a group's name attribute gets no values from here.
    return is(ns, element, XSD_NS, "group") && "ref".equals(attribute) ? new short[] {GROUPS} : null;
  }
}
