/*
 * Offers the INTERFACES components for the extends attribute of a WSDL 2.0 interface element,
 * flagging each value as part of a list.
 */
package ro.dalvetec.contentcompletion.xml.wsdl.values;

import ro.dalvetec.contentcompletion.xsd.ComponentReferenceValues;
import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The interfaces a WSDL 2.0 interface can extend (a list of QNames).
 */
public class InterfaceExtendsValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components of the WSDL document.
   */
  public InterfaceExtendsValues(WsdlComponentsProvider provider) {
    super(provider, false, XsdVersion.VERSION_1_0);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    return is(ns, element, WSDL20_NS, "interface") && "extends".equals(attribute) ? new short[] {INTERFACES} : null;
  }

  @Override
  protected boolean isListValue() {
    // The base class passes this true to every CIValue it builds, because extends holds several
    // QNames.
    return true;
  }
}
