/*
 * Finds the schemas an XML document should be validated against, using a SAX parse that stops at
 * the root element. PrologHandler collects the xml-model instructions, the DOCTYPE identifiers,
 * the schema location attributes and the root's name. detect then turns these into a list of
 * schema descriptors, with a DTD placed first. The document type the root matches is also looked
 * up, and its schema is used only when the document itself refers to no schema. Each detect call
 * first resets the results, so the getters always reflect the last document detected.
 */
package ro.dalvetec.exml.editor;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.basic.xml.schema.SchemaDescriptor;
import ro.dalvetec.document.Descriptor;
import ro.dalvetec.exml.editor.SchemaAssociation.SchemaLocation;
import ro.dalvetec.exml.editor.markdown.FrontMatterReader;
import ro.dalvetec.exml.editor.persistance.DocTypeSchemaPO;
import ro.dalvetec.exml.editor.persistance.DocumentTypePO;
import ro.dalvetec.exml.validate.ErrorScanner;
import ro.dalvetec.util.editorvars.EditorVariables;

/**
 * Finds the schemas an XML document is to be validated against. The prolog and the root element
 * are read: the <code>xml-model</code> processing instructions, the DOCTYPE and the
 * <code>xsi:schemaLocation</code> attributes give the schemas the document refers to; when it
 * refers to none, the schema of the document type (framework) it matches is used. A Markdown
 * document is matched by its front matter.
 */
public class SchemaDetector {

  /**
   * Logger for logging.
   */
  private static final Logger logger = LoggerFactory.getLogger(SchemaDetector.class.getName());

  /**
   * The XML Schema namespace.
   */
  private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

  /**
   * The RELAX NG namespace.
   */
  private static final String RNG_NS = "http://relaxng.org/ns/structure/1.0";

  /**
   * The NVDL namespace.
   */
  private static final String NVDL_NS = "http://purl.oclc.org/dsdl/nvdl/ns/structure/1.0";

  /**
   * The schemas found, <code>null</code> if none.
   */
  private SchemaDescriptor[] detected;

  /**
   * The scanners to run besides the schema ones, <code>null</code> if none.
   */
  private List<ErrorScanner> extraScanners;

  /**
   * The system ID of the document.
   */
  private String systemId;

  /**
   * The document type (framework) the document matches, <code>null</code> if none.
   */
  private DocumentTypePO documentType;

  /**
   * Finds the schemas of the document an editor holds.
   *
   * @param editor The editor.
   */
  public void detect(Descriptor editor) {
    // Reads the editor's current content, not the saved file, so unsaved changes to the prolog
    // count. The reader is not closed here.
    URL location = editor.getEditorLocation();
    detect(location, editor.createReader(), editor.getContentType());
  }

  /**
   * Finds the schemas of a document.
   *
   * @param url The document URL.
   * @param reader The document content, it is not closed.
   * @param contentType The content type, may be <code>null</code>.
   */
  public void detect(URL url, Reader reader, String contentType) {
    // All results are cleared before parsing, so a failed parse never leaves the previous
    // document's schemas in place.
    systemId = url != null ? url.toString() : null;
    detected = null;
    extraScanners = null;
    documentType = null;

    // The handler is created outside the try block so that whatever it collected before a failure
    // is still read after the catch.
    PrologHandler handler = new PrologHandler(url);
    try {
      if ("text/markdown".equals(contentType)) {
        // A Markdown document is matched by its front matter, read as a root element.
        reader = FrontMatterReader.convertToXml(reader);
      }
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Namespace awareness is needed so the root namespace and the schema location attributes are
      // reported by URI. No DTD validation is done.
      factory.setNamespaceAware(true);
      factory.setValidating(false);
      XMLReader xmlReader = factory.newSAXParser().getXMLReader();
      xmlReader.setContentHandler(handler);
      xmlReader.setErrorHandler(handler);
      // The lexical handler is what reports startDTD, which is where the DOCTYPE identifiers come
      // from.
      xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
      // The DTD is not read: only its identifiers are needed.
      xmlReader.setEntityResolver((publicId, sysId) -> new InputSource(new StringReader("")));
      InputSource is = new InputSource(reader);
      // The system ID is set so that relative references in the parse resolve against the
      // document.
      is.setSystemId(systemId);
      xmlReader.parse(is);
    } catch (FirstOpeningTagDetectedException e) {
      // Parsing stops after the root element.
    } catch (SAXException | IOException | ParserConfigurationException e) {
      // A document that cannot be parsed still gets the schemas seen before the problem.
      if (logger.isDebugEnabled()) {
        // Logged only at debug level, because content that is not well formed is expected while a
        // document is being edited.
        logger.debug(e, e);
      }
    }

    // The xml-model schemas come first, in the order their instructions appear in the document.
    List<SchemaDescriptor> found = new ArrayList<SchemaDescriptor>(handler.modelSchemas);
    List<URL> xsdLocations = new ArrayList<URL>();
    List<SchemaLocation> schemaLocations = handler.getSchemaLocations();
    // Unresolved schema locations carry no URL and are dropped here. A null list from the handler
    // is treated as empty.
    for (SchemaLocation location : schemaLocations != null ? schemaLocations : new ArrayList<SchemaLocation>()) {
      if (location.getUrl() != null) {
        xsdLocations.add(location.getUrl());
      }
    }
    if (!xsdLocations.isEmpty()) {
      // All resolved schema locations go into a single descriptor of type 2 (the code used for XML
      // Schema in addModel), marked as the detection schema.
      found.add(new SchemaDescriptor(xsdLocations.toArray(new URL[0]), 2, ErrorScanner.DETECTION_SCHEMA));
    }
    // The DTD system ID is resolved against the document URL. When the URL is null, only an
    // absolute system ID survives; a relative one gives a null URL and the DTD is dropped.
    if (handler.dtdSystemId != null) {
      URL dtd = resolve(url, handler.dtdSystemId);
      if (dtd != null) {
        // A DTD beside other schemas is an alternate one.
        found.add(0, new SchemaDescriptor(new URL[] {dtd}, 1,
            found.isEmpty() ? ErrorScanner.DETECTION_SCHEMA : ErrorScanner.DETECTION_ALTERNATE));
      }
    }
    // The document type is looked up only when a root element was seen, so an empty or malformed
    // document leaves it null.
    if (handler.getRootLocalName() != null) {
      documentType = DocumentTypeRepository.getInstance().getDocumentTypePO(
          handler.getRootUri(), handler.getRootLocalName(), systemId, handler.dtdPublicId,
          null, handler.getRootAttributes(), null);
      // The framework schema is a fallback: it is used only when the document refers to no schema
      // itself.
      if (found.isEmpty()) {
        SchemaDescriptor fromType = fromDocumentType(documentType);
        if (fromType != null) {
          found.add(fromType);
        }
      }
    }
    // An empty list becomes null rather than an empty array, so callers test for null.
    detected = found.isEmpty() ? null : found.toArray(new SchemaDescriptor[0]);
  }

  /**
   * @param type The document type the document matches, may be <code>null</code>.
   *
   * @return Its schema, <code>null</code> if none.
   */
  private SchemaDescriptor fromDocumentType(DocumentTypePO type) {
    // A schema type of 0 or a missing URI means the document type has no usable schema.
    DocTypeSchemaPO schema = type != null ? type.getSchema() : null;
    if (schema != null && schema.getUri() != null && schema.getType() != 0) {
      // Editor variables in the URI are expanded against the document's system ID before the URI
      // is parsed.
      String expanded = EditorVariables.expandEditorVariables(schema.getUri(), systemId);
      // Resolved without a base, so the expanded URI must be absolute or this returns null.
      URL schemaURL = resolve(null, expanded);
      if (schemaURL != null) {
        // Marked DETECTION_DEFAULT to set it apart from schemas the document declares itself.
        return new SchemaDescriptor(new URL[] {schemaURL}, schema.getType(), ErrorScanner.DETECTION_DEFAULT);
      }
    }
    return null;
  }

  /**
   * @return A location made absolute against a base, <code>null</code> if it is not a URL.
   */
  private static URL resolve(URL base, String location) {
    try {
      // With a base, a relative location such as "s.xsd" becomes a sibling of the document.
      // Without a base, only an absolute URL is accepted.
      return base != null ? new URL(base, location) : new URL(location);
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * @return The schemas found, <code>null</code> if none.
   */
  public SchemaDescriptor[] getDetectedSchemas() {
    return detected;
  }

  /**
   * @return The schemas found, <code>null</code> if none.
   */
  public SchemaDescriptor[] getSchemaDescriptors() {
    // Returns the same array as getDetectedSchemas.
    return detected;
  }

  /**
   * @return The scanners to run besides the schema ones, <code>null</code> if none.
   */
  public List<ErrorScanner> getExtraScanners() {
    // Reset to null by every detect call.
    return extraScanners;
  }

  /**
   * @return The system ID of the document.
   */
  public String getSystemId() {
    return systemId;
  }

  /**
   * @return The document type (framework) the document matches, <code>null</code> if none.
   */
  public DocumentTypePO getDocumentType() {
    return documentType;
  }

  /**
   * Reads the prolog: the schema locations and the root come from the schema location handler,
   * the DOCTYPE and the <code>xml-model</code> instructions are read here.
   */
  private static final class PrologHandler extends SchemaLocationHandler implements LexicalHandler {

    /**
     * The document URL.
     */
    private final URL base;

    /**
     * The schemas of the <code>xml-model</code> instructions.
     */
    final List<SchemaDescriptor> modelSchemas = new ArrayList<SchemaDescriptor>();

    /**
     * The DOCTYPE public ID, <code>null</code> if none.
     */
    String dtdPublicId;

    /**
     * The DOCTYPE system ID, <code>null</code> if none.
     */
    String dtdSystemId;

    /**
     * <code>true</code> once the root element started.
     */
    private boolean inRoot;

    PrologHandler(URL base) {
      super(base);
      // The document URL is kept here too, so that xml-model hrefs can be resolved against it.
      this.base = base;
    }

    @Override
    public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attrs)
        throws SAXException {
      // The flag is set before the superclass is called, so any processing instruction reported
      // after the root starts is not treated as an xml-model in the prolog.
      inRoot = true;
      super.startElement(uri, localName, qName, attrs);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
      // Only instructions in the prolog count, and every instruction is still passed on to the
      // superclass.
      if (!inRoot && "xml-model".equals(target)) {
        addModel(data);
      }
      super.processingInstruction(target, data);
    }

    /**
     * Adds the schema of an <code>xml-model</code> instruction.
     */
    private void addModel(String data) {
      // An xml-model instruction with no href is ignored entirely.
      String href = BasicXmlUtil.getFromPIDataPseudoAttribute(data, "href", true);
      if (href == null) {
        return;
      }
      String schemaTypeNs = BasicXmlUtil.getFromPIDataPseudoAttribute(data, "schematypens", true);
      String type = BasicXmlUtil.getFromPIDataPseudoAttribute(data, "type", true);
      String phase = BasicXmlUtil.getFromPIDataPseudoAttribute(data, "phase", true);
      String extension = URLUtil.getExtension(href);
      int schemaType = 0;
      // The schematypens namespace decides the type first. The content type "application/xml-dtd"
      // is checked only when the namespace is not a known one. The file extension is consulted
      // only when schematypens is missing altogether, so an unknown namespace with an ".xsd" href
      // stays at type 0 and is skipped.
      if (XSD_NS.equals(schemaTypeNs)) {
        schemaType = 2;
      } else if (RNG_NS.equals(schemaTypeNs)) {
        // A RELAX NG namespace means the compact syntax (3) for an ".rnc" href or the compact
        // content type, and the XML syntax (4) otherwise. For example, "g.rng" becomes 4.
        schemaType = "rnc".equalsIgnoreCase(extension) || "application/relax-ng-compact-syntax".equals(type) ? 3 : 4;
      } else if ("http://purl.oclc.org/dsdl/schematron".equals(schemaTypeNs)
          || "http://www.ascc.net/xml/schematron".equals(schemaTypeNs)) {
        schemaType = 7;
      } else if (NVDL_NS.equals(schemaTypeNs)) {
        schemaType = 9;
      } else if ("application/xml-dtd".equals(type)) {
        schemaType = 1;
      } else if (schemaTypeNs == null) {
        // With no namespace the extension decides, case-insensitively. For example, "rules.SCH"
        // becomes 7 and "doc.dtd" becomes 1. Any other extension leaves the type at 0.
        if ("xsd".equalsIgnoreCase(extension)) {
          schemaType = 2;
        } else if ("rnc".equalsIgnoreCase(extension)) {
          schemaType = 3;
        } else if ("rng".equalsIgnoreCase(extension)) {
          schemaType = 4;
        } else if ("sch".equalsIgnoreCase(extension)) {
          schemaType = 7;
        } else if ("nvdl".equalsIgnoreCase(extension)) {
          schemaType = 9;
        } else if ("dtd".equalsIgnoreCase(extension)) {
          schemaType = 1;
        }
      }
      // A relative href needs the document URL as base. Without one, only an absolute href
      // resolves.
      URL location = resolve(base, href);
      // The instruction is kept only when both its type and its location are known.
      if (schemaType != 0 && location != null) {
        // Schemas from xml-model instructions are always marked as alternate.
        SchemaDescriptor descriptor = new SchemaDescriptor(new URL[] {location}, schemaType, ErrorScanner.DETECTION_ALTERNATE);
        // A phase is kept only for Schematron (type 7), and it becomes the single active phase.
        if (phase != null && schemaType == 7) {
          descriptor.schPhases = new String[] {phase};
        }
        modelSchemas.add(descriptor);
      }
    }

    @Override
    public void startDTD(String name, String publicId, String systemId) {
      // Both identifiers may be null. detect uses only the system ID to locate the DTD, while the
      // public ID is passed to the document type lookup.
      dtdPublicId = publicId;
      dtdSystemId = systemId;
    }

    @Override
    public void endDTD() {
      // Not needed.
    }

    @Override
    public void startEntity(String name) {
      // Not needed.
    }

    @Override
    public void endEntity(String name) {
      // Not needed.
    }

    @Override
    public void startCDATA() {
      // Not needed.
    }

    @Override
    public void endCDATA() {
      // Not needed.
    }

    @Override
    public void comment(char[] ch, int start, int length) {
      // Comments do not refer to schemas.
    }
  }
}
