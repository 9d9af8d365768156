/*
 * Offers true and false for the abstract, nillable and mixed attributes.
 */
package ro.dalvetec.contentcompletion.xsd;

/**
 * The values of the boolean attributes of XML Schema elements: true, false.
 */
public class XsdBooleanValues extends FixedValues {
  @Override
  protected String[] getValues(String element, String attribute) {
    // The element name is ignored; only the attribute name is tested.
    return "abstract".equals(attribute) || "nillable".equals(attribute) || "mixed".equals(attribute)
        ? new String[] {"true", "false"} : null;
  }
}
