/*
 * Validates a document with a validating, namespace-aware Xerces SAX parser and sends its warnings
 * and errors into EngineProblems. A DTD URL, when given, is used through an EntityResolver2 in two
 * ways. It is the external subset of a document with no DOCTYPE, and when useHint is false it also
 * replaces the DTD the DOCTYPE names. With a null DTD, only the document's own DOCTYPE applies.
 * createDescription lists the title, or failing that the DTD URL, as the schema.
 */
package ro.dalvetec.exml.validate.scanners;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.document.ValidationDescription;

/**
 * Validates a document against a DTD (Xerces). A document with no DOCTYPE gets the DTD as its
 * external subset.
 */
public class DtdValidatingScanner extends BaseScanner {

  /**
   * The DTD location.
   */
  private final URL dtd;

  /**
   * The title of the schema, <code>null</code> if none.
   */
  private final String title;

  /**
   * <code>true</code> if the DTD is the one the document declares; <code>false</code> if it is
   * imposed even over the DOCTYPE of the document.
   */
  private final boolean useHint;

  /**
   * Constructor.
   *
   * @param dtd The DTD location.
   * @param title The title of the schema, <code>null</code> if none.
   * @param validate <code>true</code> to validate (not only load the DTD).
   * @param useHint <code>true</code> if the DTD is the one the document declares.
   */
  public DtdValidatingScanner(URL dtd, String title, boolean validate, boolean useHint) {
    this.dtd = dtd;
    this.title = title;
    this.useHint = useHint;
  }

  @Override
  protected List<DocumentPositionedInfo> validate(String systemID, Reader reader, int checkTarget,
      int optionsBitSet) {
    // The location is computed once and used by both the start report and the resolver.
    String location = dtd != null ? dtd.toExternalForm() : null;
    ScannerRegistry.reportStart(getEngineName(), systemID, location != null ? new String[] {location} : null);
    EngineProblems problems = new EngineProblems(getEngineName(), systemID);
    try {
      // The Xerces factory class is named explicitly and loaded through this class's loader, so
      // the platform's default parser is not picked.
      SAXParserFactory factory = SAXParserFactory.newInstance(
          "org.apache.xerces.jaxp.SAXParserFactoryImpl", DtdValidatingScanner.class.getClassLoader());
      factory.setNamespaceAware(true);
      factory.setValidating(true);
      XMLReader xmlReader = factory.newSAXParser().getXMLReader();
      // Without this feature SAX calls only the two-argument resolveEntity, and the
      // getExternalSubset and four-argument resolveEntity below never run.
      xmlReader.setFeature("http://xml.org/sax/features/use-entity-resolver2", true);
      xmlReader.setErrorHandler(problems);
      xmlReader.setEntityResolver(new DefaultHandler2() {
        @Override
        public InputSource getExternalSubset(String name, String baseURI) {
          return location != null ? new InputSource(location) : null;
        }
        // "[dtd]" is the name SAX gives the external DTD subset. Every other entity, and every
        // entity when useHint is true, gets null and is resolved as usual.
        @Override
        public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId)
            throws SAXException, IOException {
          // A DTD imposed over the DOCTYPE of the document replaces the declared one.
          return !useHint && location != null && "[dtd]".equals(name) ? new InputSource(location) : null;
        }
      });
      InputSource is = new InputSource(reader);
      is.setSystemId(systemID);
      // Fatal errors reach problems first, which rethrows them as SAXParseException; the first
      // catch only keeps them from being recorded twice.
      xmlReader.parse(is);
    } catch (SAXParseException e) {
      // Already reported.
    } catch (SAXException | IOException | ParserConfigurationException e) {
      // SAXParseException extends SAXException, so the order of these catches matters. Parser
      // setup or I/O failures become one fatal problem without a position.
      problems.add(DocumentPositionedInfo.SEVERITY_FATAL, e.getMessage(), null, 0, 0);
    }
    List<DocumentPositionedInfo> result = problems.getProblems();
    ScannerRegistry.reportEnd(result == null ? 0 : result.size());
    return result;
  }

  @Override
  protected ValidationDescription createDescription(String systemID) {
    ValidationDescription description = super.createDescription(systemID);
    if (dtd != null) {
      // Without a DTD, the description keeps whatever schemas the base class set.
      description.setSchemas(new String[] {title != null ? title : dtd.toExternalForm()});
    }
    return description;
  }
}
