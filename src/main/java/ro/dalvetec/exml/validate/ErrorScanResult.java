/*
 * ValidationResult subtype that the scanners return. It adds no state, and its problem list
 * reaches ScanResult through ValidationResult.
 */
package ro.dalvetec.exml.validate;

import java.util.List;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * The result of a scan, as the error scanners make it.
 */
public class ErrorScanResult extends ValidationResult {

  /**
   * Constructor, with no problems.
   */
  public ErrorScanResult() {
  }

  /**
   * Constructor.
   *
   * @param problems The problems, <code>null</code> if none.
   */
  public ErrorScanResult(List<DocumentPositionedInfo> problems) {
    super(problems);
  }
}
