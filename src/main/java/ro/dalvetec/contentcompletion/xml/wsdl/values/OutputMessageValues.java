/*
 * Offers the MESSAGES components for the message attribute of a WSDL 1.1 output element, each as a
 * QName from the base class.
 */
package ro.dalvetec.contentcompletion.xml.wsdl.values;

import ro.dalvetec.contentcompletion.xsd.ComponentReferenceValues;
import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The messages the output of a WSDL 1.1 operation can carry.
 */
public class OutputMessageValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components of the WSDL document.
   */
  public OutputMessageValues(WsdlComponentsProvider provider) {
    super(provider, false, XsdVersion.VERSION_1_0);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    // Uses MESSAGES like the input and fault providers; only the element name differs.
    return is(ns, element, WSDL11_NS, "output") && "message".equals(attribute) ? new short[] {MESSAGES} : null;
  }
}
