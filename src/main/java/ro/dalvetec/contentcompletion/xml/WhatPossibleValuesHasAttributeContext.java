package ro.dalvetec.contentcompletion.xml;

import java.util.List;

/**
 * The context of a request for the values of the attribute at the caret.
 */
public interface WhatPossibleValuesHasAttributeContext extends Context {
  /**
   * @return The qualified name of the attribute.
   */
  String getAttributeName();

  /**
   * @return The element holding the attribute.
   */
  ContextElement getParentElement();

  /**
   * @return The part of the value before the caret that the proposals replace.
   */
  String getCurrentValuePrefix();

  /**
   * @return The part of the value before the character that started the completion.
   */
  String getCurrentValueBeforeActivationChar();

  /**
   * Evaluates an XPath expression over the document.
   *
   * @param xpath The expression.
   * @param namespaces The namespace prefix mappings, may be <code>null</code>.
   * @param relativeToContext <code>true</code> to evaluate it from the element at the caret.
   * @return The nodes or values found, may be <code>null</code>.
   */
  List executeXPath(String xpath, String[][] namespaces, boolean relativeToContext);
}
