package ro.dalvetec.exml.validate.scanners.sch;

import java.io.Reader;
import java.text.MessageFormat;
import java.util.List;

import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.availability.ValidatorAvailability;
import ro.dalvetec.exml.validate.scanners.BaseScanner;
import ro.dalvetec.exml.validate.scanners.ScannerRegistry;

/**
 * Validator for Schematron - uses just a generic error list.
 */
public class SchematronErrorScanner extends BaseScanner {
  /** The schemas to validate against, to be supplied when constructed. */
  private String[] schematronPaths;

  /**
   * Creates a simple validator without an attached schema.
   */
  public SchematronErrorScanner() {
    // Null paths mean no Schematron files are given.
    this(null);
  }

  /**
   * Creates a new scanner, using as schema the Schematron files specified by
   * <code>schemasystemID</code>.
   *
   * @param schemasystemID The absolute <b>system IDs</b> of the Schematron files
   * which will be used to check. Can be <code>null</code>.
   */
  public SchematronErrorScanner(String[] schemasystemID) {
    this.schematronPaths = schemasystemID;
    // Set for every instance, since the no-argument constructor also ends here.
    useAvailabilityCheck = true;
  }

  /**
   * Buffer size for Schematron.
   */
  @Override
  protected long getBufferSize() {
    // The buffer size depends on whether the Schematron engine is available.
    return ValidatorAvailability.isAvailable(getEngineId()) ? 
           64 :
           2343;
  }
  
  /**
   * Gets customized unavailable message.
   */
  @Override
  protected String getUnavailableMessage() {
    String message = MessageFormat.format(messages.getString("Validator_tried_to_connect_to"),
        new Object[] {"Schematron"});
    // Null when the engine is available.
    return ValidatorAvailability.isAvailable(getEngineId()) ? null : message;
  }
  
  /**
   * @param systemID "id" is used as a good way to print messages.
   * @param reader The source to check.
   * @param checkTarget Check target
   * @param optionsBitSet Option bit set at check time.
   *
   * @return The validation events produced.
   */
  @Override
  protected List<DocumentPositionedInfo> validate(String systemID, Reader reader, int checkTarget, int optionsBitSet) {
    ScannerRegistry.reportStart("Schematron Error Scanner", systemID, null);
    // The checked text, backed by reader, is given both as schemaSrc and as the validated source
    // below.
    InputSource schemaSrc = new InputSource(systemID);
    schemaSrc.setCharacterStream(reader);
    
    // A new SchematronScanner is built on every scan.
    SchematronScanner scanner = new SchematronScanner(schemaSrc, false, true, schematronPaths);
    // Real scanning goes here.
    InputSource is = new InputSource(reader);
    is.setSystemId(systemID);
    List<DocumentPositionedInfo> result = scanner.validate(new SAXSource(is), checkTarget, optionsBitSet);

    // A null result is reported as 0 and returned as is.
    ScannerRegistry.reportEnd(result != null ? result.size() : 0);
    return result;
  }
}
