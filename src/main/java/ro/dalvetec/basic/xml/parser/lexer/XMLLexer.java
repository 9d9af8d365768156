/*
 * Wraps a standard SAX reader, built through the JAXP factory without namespaces and without
 * validation, and passes almost every XMLReader call straight to it. The constructor tries to turn
 * off loading of the external DTD. It also installs an entity resolver that answers every external
 * entity or DTD with empty content. setEntityResolver ignores its argument, so that resolver stays
 * for the life of the object. Callers set the content, DTD, error and lexical handlers on this
 * object and then call parse, which runs the wrapped reader.
 */
package ro.dalvetec.basic.xml.parser.lexer;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * Reads the lexical structure of an XML document: the document is parsed without namespaces and
 * without loading any external DTD or entity, and every construct (comments, CDATA sections, the
 * document type) is reported through the content and lexical handlers.
 */
public class XMLLexer implements XMLReader {

  /**
   * The parser doing the work.
   */
  private final XMLReader reader;

  /**
   * Constructor.
   */
  public XMLLexer() {
    try {
      // The namespace and validation settings must be made before newSAXParser, because they fix
      // how the parser is built.
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(false);
      factory.setValidating(false);
      // If the factory or the parser cannot be created, the checked exception is wrapped in an
      // IllegalStateException. The constructor then fails unchecked, and no lexer without a reader
      // can exist.
      reader = factory.newSAXParser().getXMLReader();
    } catch (ParserConfigurationException | SAXException e) {
      throw new IllegalStateException("Cannot create an XML parser", e);
    }
    try {
      // A parser that does not recognise or support this feature throws one of the two caught
      // exceptions. In that case the DTD is still asked for through the resolver, which hands back
      // empty text.
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
      // The resolver below still keeps external content out.
    }
    // External entities and DTDs are never fetched.
    reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
  }

  @Override
  public boolean getFeature(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
    return reader.getFeature(name);
  }

  @Override
  public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException {
    reader.setFeature(name, value);
  }

  @Override
  public Object getProperty(String name) throws SAXNotRecognizedException, SAXNotSupportedException {
    return reader.getProperty(name);
  }

  @Override
  public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
    // A SAX lexical handler reaches the wrapped parser through this property. That is how
    // comments, CDATA sections and the document type get reported.
    reader.setProperty(name, value);
  }

  @Override
  public void setEntityResolver(EntityResolver resolver) {
    // External content is never fetched; the resolver set by the constructor stays.
  }

  @Override
  public EntityResolver getEntityResolver() {
    // This returns the resolver set by the constructor, because setEntityResolver never replaces
    // it.
    return reader.getEntityResolver();
  }

  @Override
  public void setDTDHandler(DTDHandler handler) {
    reader.setDTDHandler(handler);
  }

  @Override
  public DTDHandler getDTDHandler() {
    return reader.getDTDHandler();
  }

  @Override
  public void setContentHandler(ContentHandler handler) {
    reader.setContentHandler(handler);
  }

  @Override
  public ContentHandler getContentHandler() {
    return reader.getContentHandler();
  }

  @Override
  public void setErrorHandler(ErrorHandler handler) {
    reader.setErrorHandler(handler);
  }

  @Override
  public ErrorHandler getErrorHandler() {
    return reader.getErrorHandler();
  }

  @Override
  public void parse(InputSource input) throws IOException, SAXException {
    // Handlers must be set before this call, since the wrapped parser reads them while parsing.
    // Every external entity met during the parse resolves to a fresh empty reader.
    reader.parse(input);
  }

  @Override
  public void parse(String systemId) throws IOException, SAXException {
    reader.parse(systemId);
  }
}
