/*
 * Offers the TYPES components for the type attribute of a WSDL 1.1 part element.
 */
package ro.dalvetec.contentcompletion.xml.wsdl.values;

import ro.dalvetec.contentcompletion.xsd.ComponentReferenceValues;
import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The types a WSDL 1.1 message part can be declared with.
 */
public class PartTypeValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components of the WSDL document.
   */
  public PartTypeValues(WsdlComponentsProvider provider) {
    super(provider, false, XsdVersion.VERSION_1_0);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    // TYPES also makes the base class add the 46 XML Schema 1.0 built-ins, provided their
    // namespace has a prefix bound.
    return is(ns, element, WSDL11_NS, "part") && "type".equals(attribute) ? new short[] {TYPES} : null;
  }
}
