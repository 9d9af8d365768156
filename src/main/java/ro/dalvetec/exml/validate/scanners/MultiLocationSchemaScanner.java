/*
 * Validates a document against one or more W3C XML Schema locations by delegating to
 * XmlSchemas.validateWithXsd. It passes the W3C XML Schema namespace, the full-checking flag, and
 * an EngineProblems that collects whatever is reported. The location strings built by toStrings go
 * both with the start report and into the validation description.
 */
package ro.dalvetec.exml.validate.scanners;

import java.io.Reader;
import java.net.URL;
import java.util.List;

import javax.xml.XMLConstants;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.document.ValidationDescription;

/**
 * Validates a document against W3C XML Schemas (Xerces).
 */
public class MultiLocationSchemaScanner extends BaseScanner {

  /**
   * The schema locations.
   */
  private final URL[] schemaLocations;

  /**
   * <code>true</code> to check the full schema constraints.
   */
  private final boolean fullChecking;

  /**
   * Constructor.
   *
   * @param schemaLocations The schema locations.
   * @param fullChecking <code>true</code> to check the full schema constraints.
   * @param useHint <code>true</code> if the schemas were found through the hints of the document.
   */
  public MultiLocationSchemaScanner(URL[] schemaLocations, boolean fullChecking, boolean useHint) {
    this.schemaLocations = schemaLocations;
    this.fullChecking = fullChecking;
  }

  @Override
  protected List<DocumentPositionedInfo> validate(String systemID, Reader reader, int checkTarget,
      int optionsBitSet) {
    ScannerRegistry.reportStart(getEngineName(), systemID, toStrings());
    EngineProblems problems = new EngineProblems(getEngineName(), systemID);
    // All findings reach problems. The list read afterwards is null when validation found nothing,
    // and reportEnd then gets 0.
    XmlSchemas.validateWithXsd(XMLConstants.W3C_XML_SCHEMA_NS_URI, schemaLocations, fullChecking, systemID, reader, problems);
    List<DocumentPositionedInfo> result = problems.getProblems();
    ScannerRegistry.reportEnd(result == null ? 0 : result.size());
    return result;
  }

  /**
   * @return The schema locations, as strings.
   */
  private String[] toStrings() {
    // A null location array yields an empty array rather than null, so reportStart receives zero
    // locations and the description gets an empty schema list.
    String[] locations = new String[schemaLocations == null ? 0 : schemaLocations.length];
    for (int i = 0; i < locations.length; i++) {
      locations[i] = schemaLocations[i].toExternalForm();
    }
    return locations;
  }

  @Override
  protected ValidationDescription createDescription(String systemID) {
    ValidationDescription description = super.createDescription(systemID);
    // The schemas shown are the same URL strings used in the start report, in the same order.
    description.setSchemas(toStrings());
    return description;
  }
}
