/*
 * Prints a DOM Document as XML text to a Writer through a JAXP Transformer. The XML declaration is
 * left out when the instance was built with omitDeclaration set to true. No indentation property
 * is set, and transformer failures come back as SerializerException.
 */
package ro.dalvetec.options;

import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes DOM documents as XML text.
 */
public class XmlDocumentWriter {

  /**
   * <code>true</code> to leave out the XML declaration.
   */
  private final boolean omitDeclaration;

  /**
   * Constructor.
   *
   * @param omitDeclaration <code>true</code> to write only the content, without the XML declaration.
   */
  public XmlDocumentWriter(boolean omitDeclaration) {
    this.omitDeclaration = omitDeclaration;
  }

  /**
   * Writes a document.
   *
   * @param document The document.
   * @param writer Receives the text.
   * @throws SerializerException When the document cannot be written.
   */
  public void write(Document document, Writer writer) throws SerializerException {
    try {
      // Each call creates its own transformer, so calls on one instance share only the
      // omitDeclaration flag.
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no");
      transformer.transform(new DOMSource(document), new StreamResult(writer));
    } catch (TransformerException e) {
      // The message gets a prefix and keeps the transformer's text, and the original exception
      // stays attached as the cause.
      throw new SerializerException("Cannot write the document: " + e.getMessage(), e);
    }
  }
}
