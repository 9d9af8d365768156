/*
 * Validates the read document against one fixed schema with Jing, and reports the schema location
 * both to ScannerRegistry and in the validation description. The schema reader is chosen on each
 * scan from the constructor's syntax flag and the location's extension.
 */
package ro.dalvetec.exml.validate.scanners;

import java.io.Reader;
import java.util.List;

import org.xml.sax.InputSource;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Validates a document against one RELAX NG schema (XML or compact syntax) or NVDL script (Jing).
 */
public class SingleLocationSchemaScanner extends BaseScanner {

  /**
   * The schema location.
   */
  private final String schemaLocation;

  /**
   * <code>true</code> if the schema is in an XML syntax.
   */
  private final boolean xmlSyntax;

  /**
   * Constructor.
   *
   * @param schemaLocation The schema location.
   * @param xmlSyntax <code>true</code> if the schema is in an XML syntax (RELAX NG, NVDL), <code>false</code>
   * to tell the syntax from the extension (<code>.rnc</code> is the compact syntax).
   */
  public SingleLocationSchemaScanner(String schemaLocation, boolean xmlSyntax) {
    this.schemaLocation = schemaLocation;
    this.xmlSyntax = xmlSyntax;
  }

  @Override
  protected List<DocumentPositionedInfo> validate(String systemID, Reader reader, int checkTarget,
      int optionsBitSet) {
    ScannerRegistry.reportStart(getEngineName(), systemID, new String[] {schemaLocation});
    EngineProblems problems = new EngineProblems(getEngineName(), systemID);
    // Compact only when the XML-syntax flag is false and the location ends in .rnc in any letter
    // case: with the flag false, grammar/Doc.RNC is compact and grammar/doc.rng is not, and a null
    // location is never compact.
    boolean compact = !xmlSyntax && schemaLocation != null && schemaLocation.toLowerCase().endsWith(".rnc");
    InputSource document = new InputSource(reader);
    document.setSystemId(systemID);
    // The schema source takes the location as its system ID, so Jing loads it from there; the
    // document source keeps its own system ID for relative references.
    XmlSchemas.validateWithJing(XmlSchemas.schemaReader(compact), new InputSource(schemaLocation),
        document, problems);
    List<DocumentPositionedInfo> result = problems.getProblems();
    ScannerRegistry.reportEnd(result == null ? 0 : result.size());
    return result;
  }

  @Override
  protected ro.dalvetec.document.ValidationDescription createDescription(String systemID) {
    ro.dalvetec.document.ValidationDescription description = super.createDescription(systemID);
    // Replaces whatever schemas the base description set with this scanner's single location.
    description.setSchemas(new String[] {schemaLocation});
    return description;
  }

  @Override
  protected String getName() {
    return JING_ENGINE;
  }
}
