/*
 * Reports a LESS check to ScannerRegistry as started and then ended with zero problems, and
 * returns null, the same value EngineProblems.getProblems gives for no problems.
 */
package ro.dalvetec.exml.validate.scanners;

import java.io.Reader;
import java.util.List;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * Scanner for LESS stylesheets. The LESS engine is not part of this distribution, so no problem is reported.
 */
public class LessScanner extends BaseScanner {

  @Override
  protected List<DocumentPositionedInfo> validate(String systemID, Reader reader, int checkTarget,
      int optionsBitSet) {
    ScannerRegistry.reportStart(getEngineName(), systemID, null);
    ScannerRegistry.reportEnd(0);
    return null;
  }

  @Override
  protected String getName() {
    return LESS_CSS_ENGINE;
  }
}
