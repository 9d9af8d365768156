package ro.dalvetec.exml.editor.xmleditor;

import ro.dalvetec.xml.xpath.XPathEffector;

/**
 * Interface for getting the {@link XPathEffector} used by the part of the editor for evaluating 
 * XPath expressions.
 * 
 *
 */
public interface XPathEffectorProvider {
  /**
   * Gets the {@link XPathEffector} used by the part of the editor for evaluating 
   * XPath expressions.
   *  
   * @return the {@link XPathEffector} used by the part of the editor for evaluating 
   *         XPath expressions
   */
  public XPathEffector getXPathEffector();
}
