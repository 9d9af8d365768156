/*
 * Checks an XProc pipeline only for well-formedness and reports that the named XProc engine is not
 * available. Both reports go through one EngineProblems collector, and the scan is bracketed by
 * ScannerRegistry start and end reports.
 */
package ro.dalvetec.exml.validate.scanners;

import java.io.Reader;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.ErrorScanResult;
import ro.dalvetec.exml.validate.ErrorScanner;

/**
 * Checks an XProc pipeline. No XProc engine is part of this distribution: the pipeline is checked
 * for well-formedness and the missing engine is reported.
 */
public class XProcScanner implements ErrorScanner {

  /**
   * The engine name.
   */
  private final String engineName;

  /**
   * Constructor for the default engine.
   */
  public XProcScanner() {
    this(XPROC_ENGINE);
  }

  /**
   * Constructor.
   *
   * @param engineName The engine name.
   */
  protected XProcScanner(String engineName) {
    this.engineName = engineName;
  }

  @Override
  public ErrorScanResult scan(String base, Reader externalReader, int readerStartPos, int readerStopPos) {
    EngineProblems problems = new EngineProblems(engineName, base);
    ScannerRegistry.reportStart(engineName, base, null);
    problems.checkWellFormed(externalReader);
    // The missing-engine warning is added only when the pipeline is well formed, so a malformed
    // pipeline is reported with its parse errors alone.
    if (!problems.hasErrors()) {
      problems.add(DocumentPositionedInfo.SEVERITY_WARN,
          "The XProc engine " + engineName + " is not available; only well-formedness was checked.", null, 0, 0);
    }
    // The count includes that warning, so a well-formed pipeline still reports one problem.
    ScannerRegistry.reportEnd(problems.getProblems() == null ? 0 : problems.getProblems().size());
    return new ErrorScanResult(problems.getProblems());
  }

  @Override
  public boolean isEmpty() {
    return false;
  }
}
