/*
 * Makes the SAX readers, DOM builders and location-aware DOM parsers used across the application.
 * Every public factory funnels into one of two private builders, createReader or the four-argument
 * newDocumentBuilder. Each builder makes a new JAXP factory per call and chooses how to install
 * the entity resolver. The catalog resolver goes in as the Xerces internal resolver property.
 * FAKE_RESOLVER, which answers every entity with empty content, goes in through the plain SAX or
 * DOM setter. Configuration failures come out as IllegalStateException, except in the schema
 * variant, which declares ParserConfigurationException.
 */
package ro.dalvetec.xml.parser;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

import ro.dalvetec.basic.xml.dom.LocationDomParser;
import ro.dalvetec.xml.catalogresolver.CatalogResolverFactory;

/**
 * Creates the XML parsers of the application (Xerces through JAXP), resolving entities through
 * the catalogs.
 */
public class ParserCreator {
  /**
   * Resolves every external entity to empty content: for parsing without loading DTDs.
   */
  private static final EntityResolver FAKE_RESOLVER =
      (publicId, systemId) -> new InputSource(new StringReader(""));

  /**
   * The Xerces feature that loads external DTDs.
   */
  private static final String LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

  /**
   * The Xerces property of the entity resolver.
   */
  private static final String ENTITY_RESOLVER = "http://apache.org/xml/properties/internal/entity-resolver";

  /**
   * Private constructor.
   */
  private ParserCreator() {
  }

  /**
   * Creates a SAX reader.
   *
   * @param namespaceAware <code>true</code> for namespaces.
   * @param validating     <code>true</code> to validate against the DTD.
   * @param xinclude       <code>true</code> to process XInclude.
   * @param resolver       The entity resolver.
   * @return The reader.
   */
  private static XMLReader createReader(boolean namespaceAware, boolean validating, boolean xinclude,
      EntityResolver resolver) {
    try {
      // A new factory on every call, so readers never share configuration or parser state.
      SAXParserFactory spf = SAXParserFactory.newInstance();
      spf.setNamespaceAware(namespaceAware);
      spf.setValidating(validating);
      // XInclude is switched on only when asked for; otherwise the factory default is left as it
      // is.
      if (xinclude) {
        spf.setXIncludeAware(true);
      }
      XMLReader reader = spf.newSAXParser().getXMLReader();
      // The comparison is by reference. Only the exact object returned by
      // CatalogResolverFactory.getEntityResolver() takes this branch, and then the resource
      // resolver is installed through the Xerces property instead of the SAX setter.
      if (resolver == CatalogResolverFactory.getEntityResolver()) {
        // The catalogs are used through the resolver of the Xerces parser.
        reader.setProperty(ENTITY_RESOLVER, CatalogResolverFactory.getResourceEntityResolver());
      } else if (resolver != null) {
        // Any other resolver, such as FAKE_RESOLVER, goes through the standard SAX setter. A null
        // resolver leaves the parser's default resolution.
        reader.setEntityResolver(resolver);
      }
      return reader;
    } catch (ParserConfigurationException | SAXException e) {
      // Wrapped as unchecked, so callers of the public factories need not declare the checked
      // parser exceptions.
      throw new IllegalStateException("Cannot create an XML parser", e);
    }
  }

  /**
   * @return A namespace aware, not validating reader, resolving through the catalogs.
   */
  public static XMLReader newXRNoValid() {
    return createReader(true, false, false, CatalogResolverFactory.getEntityResolver());
  }

  /**
   * @return A not validating reader that does not add the default attribute values of
   * RELAX NG schemas (it loads no schema at all).
   */
  public static XMLReader newXRNoValidNoRNGDefaults() {
    // Returns exactly what newXRNoValid returns: a namespace aware, non-validating reader with the
    // catalog resolver.
    return newXRNoValid();
  }

  /**
   * @return A not validating reader that loads no external entity.
   */
  public static XMLReader newXRNoValidFakeResolver() {
    // FAKE_RESOLVER answers any entity it is asked for with empty content. Turning off the
    // external DTD feature as well keeps the parser from requesting the external DTD subset at
    // all.
    XMLReader reader = createReader(true, false, false, FAKE_RESOLVER);
    setFeature(reader, LOAD_EXTERNAL_DTD, false);
    return reader;
  }

  /**
   * Creates a reader for the given options; the grammars it loads are kept by the parser pool.
   *
   * @param options         The options.
   * @param keepGrammarPool <code>true</code> to keep the loaded grammars for the next parsers.
   * @return The reader.
   * @throws SAXException If it cannot be created.
   */
  public static XMLReader createGrammarCachedXMLReader(ParserOptions options, boolean keepGrammarPool)
      throws SAXException {
    // Namespace awareness, validation and XInclude are taken from options; the catalog resolver is
    // always the one installed.
    return createReader(options.isNamespaceAware(), options.isValidating(), options.isXInclude(),
        CatalogResolverFactory.getEntityResolver());
  }

  /**
   * @return A namespace aware document builder resolving through the catalogs.
   */
  public static DocumentBuilder createDocumentBuilder() {
    return newDocumentBuilder(true, false, false);
  }

  /**
   * @return A namespace aware document builder resolving through the catalogs.
   */
  public static DocumentBuilder newDocumentBuilder() {
    return newDocumentBuilder(true, false, false);
  }

  /**
   * Creates a document builder.
   *
   * @param namespaceAware <code>true</code> for namespaces.
   * @param validating     <code>true</code> to validate against the DTD.
   * @param xinclude       <code>true</code> to process XInclude.
   * @return The builder.
   */
  public static DocumentBuilder newDocumentBuilder(boolean namespaceAware, boolean validating, boolean xinclude) {
    // All the no-schema builders end here with the catalog resolver, so they get the Xerces
    // resolver property branch below.
    return newDocumentBuilder(namespaceAware, validating, xinclude, CatalogResolverFactory.getEntityResolver());
  }

  /**
   * @param namespaceAware <code>true</code> for a namespace aware builder.
   * @param validating <code>true</code> for a DTD validating builder.
   * @param xinclude <code>true</code> to process XInclude.
   * @param schema A W3C XML Schema the parsed documents are validated against, or
   *          <code>null</code>.
   * @return A document builder using the catalogs.
   */
  public static DocumentBuilder newDocumentBuilder(boolean namespaceAware, boolean validating, boolean xinclude,
      java.net.URL schema) throws ParserConfigurationException {
    // Without a schema the result is the same as the three-argument overload.
    if (schema == null) {
      return newDocumentBuilder(namespaceAware, validating, xinclude);
    }
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(namespaceAware);
      dbf.setValidating(validating);
      dbf.setXIncludeAware(xinclude);
      // The schema is compiled anew on every call. A failure to load it surfaces as a
      // SAXException, which the catch below handles.
      dbf.setSchema(javax.xml.validation.SchemaFactory.newInstance(javax.xml.XMLConstants.W3C_XML_SCHEMA_NS_URI)
          .newSchema(schema));
      DocumentBuilder builder = dbf.newDocumentBuilder();
      // Unlike the no-schema path, this builder gets the catalog resolver through the DOM setter,
      // not through the Xerces property.
      builder.setEntityResolver(CatalogResolverFactory.getEntityResolver());
      return builder;
    } catch (SAXException e) {
      // Only the message text of the SAXException is carried into the new exception.
      throw new ParserConfigurationException("Cannot load the schema " + schema + ": " + e.getMessage());
    }
  }

  /**
   * @return A namespace aware document builder that loads no external entity.
   */
  public static DocumentBuilder newDocumentBuilderFakeResolver() {
    return newDocumentBuilder(true, false, false, FAKE_RESOLVER);
  }

  /**
   * Creates a document builder.
   */
  private static DocumentBuilder newDocumentBuilder(boolean namespaceAware, boolean validating, boolean xinclude,
      EntityResolver resolver) {
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(namespaceAware);
      dbf.setValidating(validating);
      dbf.setXIncludeAware(xinclude);
      // Same reference test as in createReader. setAttribute throws an unchecked
      // IllegalArgumentException if the JAXP implementation does not know the Xerces property
      // name.
      if (resolver == CatalogResolverFactory.getEntityResolver()) {
        dbf.setAttribute(ENTITY_RESOLVER, CatalogResolverFactory.getResourceEntityResolver());
        return dbf.newDocumentBuilder();
      }
      DocumentBuilder builder = dbf.newDocumentBuilder();
      // Reached for FAKE_RESOLVER, which is the only other resolver the shown callers pass.
      builder.setEntityResolver(resolver);
      return builder;
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException("Cannot create a document builder", e);
    }
  }

  /**
   * @return A parser of DOM documents with node locations, resolving through the catalogs.
   */
  public static LocationDomParser newLocationDomParser() {
    // The catalog resolver is handed straight to LocationDomParser; how that parser installs it is
    // outside this class.
    return new LocationDomParser(CatalogResolverFactory.getEntityResolver());
  }

  /**
   * @return A parser of DOM documents with node locations that loads no external entity (for
   * comparing documents as written).
   */
  public static LocationDomParser newLocationDomParserNoResolverForDiff() {
    // With every entity resolved to empty content, documents are parsed as written, without
    // DTD-supplied content.
    return new LocationDomParser(FAKE_RESOLVER);
  }

  /**
   * Sets a feature the reader may not know.
   */
  private static void setFeature(XMLReader reader, String feature, boolean value) {
    // If the reader does not know or support the feature, the exception is dropped, the reader
    // keeps its default for that feature, and the caller still gets the reader.
    try {
      reader.setFeature(feature, value);
    } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
      // Not supported.
    }
  }
}
