package ro.dalvetec.exml.validate.scanners;

import java.io.Reader;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Checks a W3C XML Schema document by compiling it (Xerces).
 */
public class XsdScanner extends BaseScanner {

  /**
   * <code>true</code> to check the full schema constraints.
   */
  private final boolean fullChecking;

  /**
   * Constructor.
   *
   * @param fullChecking <code>true</code> to check the full schema constraints.
   */
  public XsdScanner(boolean fullChecking) {
    this.fullChecking = fullChecking;
  }

  @Override
  protected List<DocumentPositionedInfo> validate(String systemID, Reader reader, int checkTarget,
      int optionsBitSet) {
    ScannerRegistry.reportStart(getEngineName(), systemID, null);
    EngineProblems problems = new EngineProblems(getEngineName(), systemID);
    try {
      SchemaFactory factory = XmlSchemas.newSchemaFactory(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      factory.setFeature("http://apache.org/xml/features/validation/schema-full-checking", fullChecking);
      factory.setErrorHandler(problems);
      factory.newSchema(new StreamSource(reader, systemID));
    } catch (SAXException e) {
      if (!problems.hasErrors()) {
        problems.add(DocumentPositionedInfo.SEVERITY_ERROR, e.getMessage(), null, 0, 0);
      }
    }
    List<DocumentPositionedInfo> result = problems.getProblems();
    ScannerRegistry.reportEnd(result == null ? 0 : result.size());
    return result;
  }
}
