/*
 * Offers qualified and unqualified for form, elementFormDefault and attributeFormDefault.
 */
package ro.dalvetec.contentcompletion.xsd;

/**
 * The values of the form attributes: qualified, unqualified.
 */
public class XsdFormValues extends FixedValues {
  @Override
  protected String[] getValues(String element, String attribute) {
    // Matches on the attribute name alone, on any XML Schema element.
    return "form".equals(attribute) || "elementFormDefault".equals(attribute) || "attributeFormDefault".equals(attribute)
        ? new String[] {"qualified", "unqualified"} : null;
  }
}
