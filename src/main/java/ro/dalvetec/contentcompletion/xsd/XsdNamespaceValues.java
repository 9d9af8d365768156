/*
 * Offers the four wildcard namespace keywords for the namespace attribute of XML Schema any and
 * anyAttribute elements.
 */
package ro.dalvetec.contentcompletion.xsd;

/**
 * The namespace constraints of a wildcard: ##any, ##other, ##local, ##targetNamespace.
 */
public class XsdNamespaceValues extends FixedValues {
  @Override
  protected String[] getValues(String element, String attribute) {
    // Unlike the other fixed lists, the element name matters here.
    return ("any".equals(element) || "anyAttribute".equals(element)) && "namespace".equals(attribute)
        ? new String[] {"##any", "##other", "##local", "##targetNamespace"} : null;
  }
}
