/*
 * Offers identity constraints for the refer attribute of a keyref element in XSD_NS and returns
 * null anywhere else. The constructor always passes VERSION_1_0 to the superclass.
 */
package ro.dalvetec.contentcompletion.xsd;

import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The keys and unique constraints a key reference can refer to.
 */
public class XsdReferValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components.
   * @param editorComponents <code>true</code> to read the components collected by the editor.
   */
  public XsdReferValues(ComponentsProvider provider, boolean editorComponents) {
    super(provider, editorComponents, XsdVersion.VERSION_1_0);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    return is(ns, element, XSD_NS, "keyref") && "refer".equals(attribute) ? new short[] {IDENTITY_CONSTRAINTS} : null;
  }
}
