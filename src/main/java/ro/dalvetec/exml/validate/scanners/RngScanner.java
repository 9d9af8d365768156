/*
 * Loads a RELAX NG schema in XML syntax with Jing, without any instance document, and returns the
 * problems found; the scan is reported to ScannerRegistry before and after.
 */
package ro.dalvetec.exml.validate.scanners;

import java.io.Reader;
import java.util.List;

import org.xml.sax.InputSource;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Checks a RELAX NG schema in the XML syntax by loading it (Jing).
 */
public class RngScanner extends BaseScanner {

  @Override
  protected List<DocumentPositionedInfo> validate(String systemID, Reader reader, int checkTarget,
      int optionsBitSet) {
    ScannerRegistry.reportStart(getEngineName(), systemID, null);
    EngineProblems problems = new EngineProblems(getEngineName(), systemID);
    InputSource schema = new InputSource(reader);
    // The system ID lets relative references in the schema resolve against its location.
    schema.setSystemId(systemID);
    XmlSchemas.validateWithJing(XmlSchemas.schemaReader(false), schema, null, problems);
    List<DocumentPositionedInfo> result = problems.getProblems();
    ScannerRegistry.reportEnd(result == null ? 0 : result.size());
    return result;
  }

  @Override
  protected String getName() {
    return JING_ENGINE;
  }
}
