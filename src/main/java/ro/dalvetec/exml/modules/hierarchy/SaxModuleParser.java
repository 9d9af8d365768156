/*
 * Base for module parsers that read a document once with a namespace-aware SAX parser and collect
 * references into an ordered set, while subclasses react to start and end tags. The parse state
 * lives in fields that each parse call resets, so one instance must not parse two documents at
 * once. createDocument is called only after parsing ends and reads those fields. External entities
 * resolve through the catalog entity resolver.
 */
package ro.dalvetec.exml.modules.hierarchy;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.impl.locator.AttributeLocator;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * A module parser that reads the document with SAX. The driver counts the element depth (the root
 * is at depth 0 while its start and end are handled) and calls the hooks of the subclass.
 */
public abstract class SaxModuleParser extends ModuleParser {

  /**
   * Where the values of the attributes of the current start tag stand.
   */
  public interface AttributeLocations {
    /**
     * @param qName The qualified name of an attribute.
     * @return Where its value stands, <code>null</code> if unknown.
     */
    AttributeLocator getAttributeWithName(String qName);
  }

  /**
   * The depth of the current element, 0 for the root.
   */
  protected int depth;

  /**
   * The references found, in document order.
   */
  protected Set<ModuleReference2> references = new LinkedHashSet<>();

  /**
   * The parsed document.
   */
  protected InputSource source;

  /**
   * The locator of the parser.
   */
  protected Locator sourceLocator;

  /**
   * The attribute locations, <code>null</code> when the parser does not report them.
   */
  protected AttributeLocations attributeLocator;

  @Override
  public ModuleDocument parse(String url) throws IOException {
    source = new InputSource(url);
    // A fresh set per parse keeps references from an earlier document out of this one. Being a
    // LinkedHashSet, it keeps document order, and references with the same URL collapse into the
    // first one.
    references = new LinkedHashSet<>();
    depth = 0;
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.newSAXParser().parse(source, new DefaultHandler() {
        @Override
        public void setDocumentLocator(Locator locator) {
          sourceLocator = locator;
        }

        @Override
        public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
          return CatalogResolverFactory.getEntityResolver().resolveEntity(publicId, systemId);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
          // The hook runs before depth is raised, so the root's start tag sees depth 0, its
          // children see 1, and so on.
          SaxModuleParser.this.startElement(uri, localName, qName, attributes);
          depth++;
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
          // Depth is lowered before the hook, so an end tag sees the same depth as its start tag,
          // for example 0 for the root.
          depth--;
          SaxModuleParser.this.endElement(uri, localName, qName);
        }
      });
    } catch (SAXException | ParserConfigurationException e) {
      // SAX and configuration failures become IOExceptions, so ModuleBuilder treats them like
      // unreadable files and puts a placeholder in their place.
      throw new IOException(e.getMessage(), e);
    }
    return createDocument();
  }

  /**
   * Called for each start tag, before entering the element.
   *
   * @param uri        The namespace.
   * @param localName  The local name.
   * @param qName      The qualified name.
   * @param attributes The attributes.
   * @throws SAXException To stop the parsing.
   */
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
  }

  /**
   * Called for each end tag, after leaving the element.
   *
   * @param uri       The namespace.
   * @param localName The local name.
   * @param qName     The qualified name.
   */
  protected void endElement(String uri, String localName, String qName) {
  }

  /**
   * @return The document with the references found.
   */
  protected abstract ModuleDocument createDocument();
}
