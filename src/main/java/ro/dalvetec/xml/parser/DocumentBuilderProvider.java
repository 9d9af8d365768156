/*
 * A static factory for namespace aware DOM builders. Each call makes a fresh factory, with entity
 * references left unexpanded and external DTD loading off.
 */
package ro.dalvetec.xml.parser;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Gives namespace aware DOM builders that do not load external DTDs.
 */
public final class DocumentBuilderProvider {

  /**
   * No instances.
   */
  private DocumentBuilderProvider() {
  }

  /**
   * @return A new namespace aware document builder.
   * @throws ParserConfigurationException When the builder cannot be configured.
   */
  public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setExpandEntityReferences(false);
    // This is a Xerces feature name. If the JAXP implementation does not recognize it, setFeature
    // throws ParserConfigurationException and the caller gets that exception.
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return factory.newDocumentBuilder();
  }
}
