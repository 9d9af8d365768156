package ro.dalvetec.exml.workspace.api.editor.page.text.xml;

import ro.dalvetec.ecss.extensions.api.XPathVersion;
import ro.dalvetec.exml.workspace.api.editor.page.text.WSTextXMLSchemaManager;

/**
 * The Text page of an XML document, as plugins use it.
 */
public interface WSXMLTextEditorPage extends ro.dalvetec.exml.workspace.api.editor.page.WSEditorPage {

  /**
   * @param xPath An XPath 2.0 expression.
   *
   * @return The ranges of the elements it finds.
   *
   * @throws XPathException If it cannot be evaluated.
   */
  WSXMLTextNodeRange[] findElementsByXPath(String xPath) throws XPathException;

  /**
   * @param xPath An XPath expression.
   * @param xPathVersion Its version.
   *
   * @return The ranges of the elements it finds.
   *
   * @throws XPathException If it cannot be evaluated.
   */
  WSXMLTextNodeRange[] findElementsByXPath(String xPath, XPathVersion xPathVersion) throws XPathException;

  /**
   * @param xPath An XPath 2.0 expression.
   *
   * @return The results.
   *
   * @throws XPathException If it cannot be evaluated.
   */
  Object[] evaluateXPath(String xPath) throws XPathException;

  /**
   * @param xPath An XPath expression.
   * @param xPathVersion Its version.
   *
   * @return The results.
   *
   * @throws XPathException If it cannot be evaluated.
   */
  Object[] evaluateXPath(String xPath, XPathVersion xPathVersion) throws XPathException;

  /**
   * @return The schema information of the document, <code>null</code> if the page has none.
   */
  WSTextXMLSchemaManager getXMLSchemaManager();

  /**
   * @return What changes the text.
   */
  TextDocumentController getDocumentController();

  /**
   * @param offset An offset in the text.
   * @param reportDuplicatesPredicates <code>true</code> to add position predicates.
   *
   * @return The XPath expression of the element at the offset, <code>null</code> if none.
   */
  String getXPath(int offset, boolean reportDuplicatesPredicates);
}
