/*
 * Offers the BINDINGS components for the binding attribute of a WSDL 2.0 endpoint element,
 * qualified by the base class.
 */
package ro.dalvetec.contentcompletion.xml.wsdl.values;

import ro.dalvetec.contentcompletion.xsd.ComponentReferenceValues;
import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The bindings a WSDL 2.0 endpoint can use.
 */
public class EndpointBindingValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components of the WSDL document.
   */
  public EndpointBindingValues(WsdlComponentsProvider provider) {
    super(provider, false, XsdVersion.VERSION_1_0);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    // A same-named element outside WSDL20_NS does not match.
    return is(ns, element, WSDL20_NS, "endpoint") && "binding".equals(attribute) ? new short[] {BINDINGS} : null;
  }
}
