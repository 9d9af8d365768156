/*
 * Converts one object to an XML document and back through OptionsMap.toElement and
 * OptionsMap.fromElement. writeObject builds a DOM tree in memory, then a JAXP Transformer prints
 * it to the Writer; the output is indented only when setPrettyPrint(true) was called earlier on
 * the same instance. readObject parses with DOCTYPE declarations forbidden, converts the root
 * element, and runs checkValid on PersistentObject results before returning them. IOExceptions
 * from the conversions become PersistenceException, and transformer failures become
 * SerializationException.
 */
package ro.dalvetec.options;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ro.dalvetec.exml.options.PersistenceSettings;

/**
 * Writes one persistent object to XML and reads it back, in the form the options files hold
 * their values.
 */
public class PersistenceSerializer {

  /**
   * <code>true</code> to indent the XML written.
   */
  private boolean prettyPrint;

  /**
   * @param settings The setup of the XML form.
   */
  public PersistenceSerializer(PersistenceSettings settings) {
    // One XML form for now.
  }

  /**
   * @param prettyPrint <code>true</code> to indent the XML written.
   */
  public void setPrettyPrint(boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
  }

  /**
   * @param object The object.
   * @param writer Where the XML goes.
   * @param omitXmlDeclaration <code>true</code> to leave out the XML declaration.
   *
   * @throws ParserConfigurationException If no XML document can be made.
   * @throws PersistenceException If the object cannot be written.
   * @throws SerializationException If the XML cannot be written.
   */
  public void writeObject(Object object, Writer writer, boolean omitXmlDeclaration)
      throws ParserConfigurationException, PersistenceException, SerializationException {
    // Each call starts a fresh empty document, so the only state shared between calls is the
    // prettyPrint flag.
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    try {
      // The element made from the object becomes the document's single root, which is why each
      // call needs its own document.
      doc.appendChild(OptionsMap.toElement(doc, object));
    } catch (IOException e) {
      throw new PersistenceException(e.getMessage(), e);
    }
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      // The flag is read at call time, so setPrettyPrint affects every later write by this
      // instance.
      transformer.setOutputProperty(OutputKeys.INDENT, prettyPrint ? "yes" : "no");
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitXmlDeclaration ? "yes" : "no");
      transformer.transform(new DOMSource(doc), new StreamResult(writer));
    } catch (TransformerException e) {
      throw new SerializationException(e.getMessage(), e);
    }
  }

  /**
   * @param reader XML written by {@link #writeObject(Object, Writer, boolean)}.
   *
   * @return The object.
   *
   * @throws SAXException If the XML is not well formed.
   * @throws ParserConfigurationException If no parser can be made.
   * @throws PersistenceException If the XML does not hold an object.
   * @throws InvalidPersistentObjException If the object read is not valid.
   */
  public Object readObject(Reader reader)
      throws SAXException, ParserConfigurationException, PersistenceException, InvalidPersistentObjException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // With this feature set, a DOCTYPE declaration in the input makes parsing fail with a
    // SAXException before anything is converted.
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    DocumentBuilder builder = factory.newDocumentBuilder();
    try {
      Object value = OptionsMap.fromElement(builder.parse(new InputSource(reader)).getDocumentElement());
      // Only PersistentObject values are validated; an InvalidPersistentObjException from
      // checkValid reaches the caller as is, and other values are returned unchecked.
      if (value instanceof PersistentObject) {
        ((PersistentObject) value).checkValid();
      }
      return value;
    } catch (IOException e) {
      // An IOException from reading the input or from fromElement is rethrown as
      // PersistenceException with the same message.
      throw new PersistenceException(e.getMessage(), e);
    }
  }
}
