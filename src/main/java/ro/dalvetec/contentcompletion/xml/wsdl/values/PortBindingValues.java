/*
 * Offers the BINDINGS components for the binding attribute of a WSDL 1.1 port element, qualified
 * by the base class.
 */
package ro.dalvetec.contentcompletion.xml.wsdl.values;

import ro.dalvetec.contentcompletion.xsd.ComponentReferenceValues;
import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The bindings a WSDL 1.1 port can use.
 */
public class PortBindingValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components of the WSDL document.
   */
  public PortBindingValues(WsdlComponentsProvider provider) {
    super(provider, false, XsdVersion.VERSION_1_0);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    // Works like the WSDL 2.0 endpoint provider, but checks WSDL11_NS and port instead.
    return is(ns, element, WSDL11_NS, "port") && "binding".equals(attribute) ? new short[] {BINDINGS} : null;
  }
}
