/*
 * Answers value questions for attributes of XML Schema elements from a fixed list. It finds the
 * element as ComponentReferenceValues does, rejects elements outside XSD_NS, asks the subclass's
 * getValues by local name and wraps each string as a CIValue.
 */
package ro.dalvetec.contentcompletion.xsd;

import ro.dalvetec.contentcompletion.xml.AttributeValuesResolver;
import ro.dalvetec.contentcompletion.xml.CIValue;
import ro.dalvetec.contentcompletion.xml.ContextElement;
import ro.dalvetec.contentcompletion.xml.WhatPossibleValuesHasAttributeContext;

/**
 * The fixed set of values of some XML Schema attributes.
 */
public abstract class FixedValues extends AttributeValuesResolver {

  /**
   * @param elementName The local name of an XML Schema element.
   * @param attributeName The name of its attribute.
   * @return The values of the attribute, <code>null</code> when this provider does not give them.
   */
  protected abstract String[] getValues(String elementName, String attributeName);

  @Override
  public CIValue[] getPossibleValues(WhatPossibleValuesHasAttributeContext context) {
    ContextElement element = ComponentReferenceValues.elementOf(context);
    // The namespace is tested here, so getValues gets only the local name and needs no namespace
    // check.
    if (element == null || !ComponentReferenceValues.XSD_NS.equals(element.getNamespace())) {
      return null;
    }
    // The attribute name may be null; the subclasses call equals on literals, which then returns
    // false.
    String[] values = getValues(element.getLocalName(), context.getAttributeName());
    if (values == null) {
      return null;
    }
    CIValue[] result = new CIValue[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = new CIValue(values[i], false, null, values[i], 0);
    }
    return result;
  }
}
