package ro.dalvetec.exml.validate;

import java.util.List;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * The result of {@link ErrorScanner#scan(String, java.io.Reader, int, int)}.
 */
public class ErrorScanResult extends ScanResult {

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
