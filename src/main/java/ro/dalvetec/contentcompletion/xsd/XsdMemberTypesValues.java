/*
 * Offers SIMPLE_TYPES components and the built-in types for the memberTypes attribute of an XML
 * Schema union element, flagged as list values.
 */
package ro.dalvetec.contentcompletion.xsd;

import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The simple types a union can have as members (a list of QNames).
 */
public class XsdMemberTypesValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components.
   * @param editorComponents <code>true</code> to read the components collected by the editor.
   */
  public XsdMemberTypesValues(ComponentsProvider provider, boolean editorComponents) {
    // The version is fixed at 1.0, so the 1.1 built-ins are never offered here.
    super(provider, editorComponents, XsdVersion.VERSION_1_0);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    return is(ns, element, XSD_NS, "union") && "memberTypes".equals(attribute) ? new short[] {SIMPLE_TYPES} : null;
  }

  @Override
  protected boolean isListValue() {
    return true;
  }
}
