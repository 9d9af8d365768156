/*
 * Offers the INTERFACES components as values of the interface attribute of a binding element in
 * the WSDL 2.0 namespace; the base class qualifies, deduplicates and lists them.
 */
package ro.dalvetec.contentcompletion.xml.wsdl.values;

import ro.dalvetec.contentcompletion.xsd.ComponentReferenceValues;
import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The interfaces a WSDL 2.0 binding can bind.
 */
public class BindingInterfaceValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components of the WSDL document.
   */
  public BindingInterfaceValues(WsdlComponentsProvider provider) {
    super(provider, false, XsdVersion.VERSION_1_0);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    // Any other element, namespace or attribute gives null, so this provider answers nothing
    // there.
    return is(ns, element, WSDL20_NS, "binding") && "interface".equals(attribute) ? new short[] {INTERFACES} : null;
  }
}
