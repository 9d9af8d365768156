/*
 * Offers the ELEMENTS components for the element attribute of a WSDL 1.1 part element, qualified
 * by the base class.
 */
package ro.dalvetec.contentcompletion.xml.wsdl.values;

import ro.dalvetec.contentcompletion.xsd.ComponentReferenceValues;
import ro.dalvetec.exml.editor.xsdeditor.XsdVersion;

/**
 * The global elements a WSDL 1.1 message part can be declared with.
 */
public class PartElementValues extends ComponentReferenceValues {
  /**
   * @param provider Gives the components of the WSDL document.
   */
  public PartElementValues(WsdlComponentsProvider provider) {
    super(provider, false, XsdVersion.VERSION_1_0);
  }

  @Override
  protected short[] getGroups(String ns, String element, String attribute) {
    // ELEMENTS is not a type group, so no built-in XML Schema types are added.
    return is(ns, element, WSDL11_NS, "part") && "element".equals(attribute) ? new short[] {ELEMENTS} : null;
  }
}
