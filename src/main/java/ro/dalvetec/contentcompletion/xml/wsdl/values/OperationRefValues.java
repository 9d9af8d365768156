/*
 * Offers the INTERFACE_OPERATIONS components for the ref attribute of a WSDL 2.0 operation
 * element, qualified by the base class.
 */
package ro.dalvetec.contentcompletion.xml.wsdl.values;

import ro.dalvetec.contentcompletion.xsd.ComponentReferenceValues;
import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The interface operations a WSDL 2.0 binding operation can refer to.
 */
public class OperationRefValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components of the WSDL document.
   */
  public OperationRefValues(WsdlComponentsProvider provider) {
    super(provider, false, XsdVersion.VERSION_1_0);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    // Any element named operation in WSDL20_NS matches, whether it sits under a binding or an
    // interface.
    return is(ns, element, WSDL20_NS, "operation") && "ref".equals(attribute) ? new short[] {INTERFACE_OPERATIONS} : null;
  }
}
