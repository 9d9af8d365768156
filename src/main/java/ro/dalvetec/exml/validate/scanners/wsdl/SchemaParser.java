package ro.dalvetec.exml.validate.scanners.wsdl;

import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.LSInput;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import ro.dalvetec.exml.validate.scanners.wsdl.parser.resolver.EntityResolver2;
import ro.dalvetec.exml.validate.scanners.wsdl.parser.resolver.ResolvedEntity;

/**
 * Parses a WSDL 1.1 document and checks it: it must be well-formed, the XML Schemas in its
 * <code>types</code> must compile (their imports resolved through the entity resolver), and the
 * messages, port types and bindings it refers to by name must be defined in it.
 */
public class SchemaParser {

  /** The WSDL 1.1 namespace. */
  private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

  /** Resolves the referenced schemas, <code>null</code> if none. */
  private EntityResolver2 entityResolver;

  /**
   * @param entityResolver Resolves the referenced schemas.
   */
  public void setEntityResolver(EntityResolver2 entityResolver) {
    this.entityResolver = entityResolver;
  }

  /**
   * @param systemID The system ID of the WSDL document.
   * @param reader The document.
   * @param publicID The public ID, <code>null</code> if none.
   *
   * @return The problems.
   *
   * @throws IOException If the document cannot be read.
   */
  public ParserResults parse(final String systemID, Reader reader, String publicID) throws IOException {
    final ParserResults results = new ParserResults();
    Document doc;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      // External entities and DTDs are not loaded; the internal DTD subset still applies.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler(null);
      InputSource is = new InputSource(reader);
      is.setSystemId(systemID);
      is.setPublicId(publicID);
      doc = builder.parse(is);
    } catch (SAXParseException e) {
      results.add(new ResultNode(2, e.getMessage(), systemID, e.getLineNumber(), e.getColumnNumber()));
      return results;
    } catch (SAXException | ParserConfigurationException e) {
      results.add(new ResultNode(2, e.getMessage(), systemID, 0, 0));
      return results;
    }
    Element root = doc.getDocumentElement();
    if (!WSDL_NS.equals(root.getNamespaceURI()) || !"definitions".equals(root.getLocalName())) {
      results.add(new ResultNode(2, "The root element must be the WSDL 1.1 \"definitions\".", systemID, 1, 1));
      return results;
    }
    checkSchemas(root, systemID, results);
    checkReferences(root, systemID, results);
    return results;
  }

  /**
   * Compiles the schemas of the <code>types</code> section.
   */
  private void checkSchemas(Element root, final String systemID, final ParserResults results) {
    NodeList schemas = root.getElementsByTagNameNS(XMLConstants.W3C_XML_SCHEMA_NS_URI, "schema");
    for (int i = 0; i < schemas.getLength(); i++) {
      Element schema = (Element) schemas.item(i);
      SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      factory.setErrorHandler(new ErrorHandler() {
        @Override
        public void warning(SAXParseException e) {
          add(1, e);
        }
        @Override
        public void error(SAXParseException e) {
          add(2, e);
        }
        @Override
        public void fatalError(SAXParseException e) {
          add(2, e);
        }
        private void add(int severity, SAXParseException e) {
          results.add(new ResultNode(severity, e.getMessage(),
              e.getSystemId() != null ? e.getSystemId() : systemID, e.getLineNumber(), e.getColumnNumber()));
        }
      });
      factory.setResourceResolver((type, namespace, publicId, systemId, baseURI) -> resolve(namespace, systemId, baseURI));
      try {
        factory.newSchema(new DOMSource(schema, systemID));
      } catch (SAXException e) {
        // Reported to the handler.
      }
    }
  }

  /**
   * @return The input of a referenced schema, after the entity resolver, <code>null</code> for the
   * default resolution.
   */
  private LSInput resolve(String namespace, String systemId, String baseURI) {
    if (entityResolver == null) {
      return null;
    }
    ResolvedEntity entity = new ResolvedEntity(systemId);
    entityResolver.resolveEntity(baseURI, namespace, systemId, entity);
    String resolved = entity.getResolvedSystemId();
    if (resolved == null || resolved.equals(systemId)) {
      return null;
    }
    org.w3c.dom.ls.DOMImplementationLS ls;
    try {
      ls = (org.w3c.dom.ls.DOMImplementationLS) javax.xml.parsers.DocumentBuilderFactory.newInstance()
          .newDocumentBuilder().getDOMImplementation().getFeature("LS", "3.0");
    } catch (ParserConfigurationException e) {
      return null;
    }
    LSInput input = ls.createLSInput();
    input.setSystemId(resolved);
    input.setBaseURI(baseURI);
    return input;
  }

  /**
   * Checks that the messages, port types and bindings named by the document are defined in it.
   */
  private static void checkReferences(Element root, String systemID, ParserResults results) {
    Set<String> messages = names(root, "message");
    Set<String> portTypes = names(root, "portType");
    Set<String> bindings = names(root, "binding");
    NodeList all = root.getElementsByTagNameNS(WSDL_NS, "*");
    for (int i = 0; i < all.getLength(); i++) {
      Element e = (Element) all.item(i);
      String name = e.getLocalName();
      if ("input".equals(name) || "output".equals(name) || "fault".equals(name)) {
        checkRef(e, "message", messages, systemID, results);
      } else if ("binding".equals(name)) {
        checkRef(e, "type", portTypes, systemID, results);
      } else if ("port".equals(name)) {
        checkRef(e, "binding", bindings, systemID, results);
      }
    }
  }

  /**
   * @return The names of the top-level WSDL definitions of an element name.
   */
  private static Set<String> names(Element root, String localName) {
    Set<String> names = new HashSet<String>();
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && WSDL_NS.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName())) {
        names.add(((Element) n).getAttribute("name"));
      }
    }
    return names;
  }

  /**
   * Reports an attribute naming a WSDL definition that does not exist.
   */
  private static void checkRef(Element e, String attribute, Set<String> defined, String systemID,
      ParserResults results) {
    if (e.hasAttribute(attribute)) {
      String value = e.getAttribute(attribute);
      if (!defined.contains(value.substring(value.indexOf(':') + 1))) {
        results.add(new ResultNode(2, "The " + e.getLocalName() + " refers to the " + attribute + " \""
            + value + "\", which is not defined.", systemID, 0, 0));
      }
    }
  }
}
