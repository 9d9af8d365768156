/*
 * Offers the PORT_TYPES components for the type attribute of a WSDL 1.1 binding element; the base
 * class writes each as a QName.
 */
package ro.dalvetec.contentcompletion.xml.wsdl.values;

import ro.dalvetec.contentcompletion.xsd.ComponentReferenceValues;
import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The port types a WSDL 1.1 binding can bind.
 */
public class BindingTypeValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components of the WSDL document.
   */
  public BindingTypeValues(WsdlComponentsProvider provider) {
    // Passing false makes the base class read getComponents rather than getEditorComponents.
    super(provider, false, XsdVersion.VERSION_1_0);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    return is(ns, element, WSDL11_NS, "binding") && "type".equals(attribute) ? new short[] {PORT_TYPES} : null;
  }
}
