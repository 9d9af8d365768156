/*
 * Returns, on every scan, one warning that the SQL was not checked, without reading the given
 * reader or contacting any database.
 */
package ro.dalvetec.exml.validate.scanners;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.validate.ErrorScanResult;
import ro.dalvetec.exml.validate.ErrorScanner;

/**
 * Checks SQL through a database connection. No database connection is part of this
 * distribution: the scan reports that the connection is not available.
 */
public class SqlScanner implements ErrorScanner {

  /**
   * The connection name, <code>null</code> if none was chosen.
   */
  private final String connectionName;

  /**
   * Constructor.
   *
   * @param connectionName The connection name, <code>null</code> if none was chosen.
   */
  public SqlScanner(String connectionName) {
    this.connectionName = connectionName;
  }

  @Override
  public ErrorScanResult scan(String base, Reader externalReader, int readerStartPos, int readerStopPos) {
    List<DocumentPositionedInfo> problems = new ArrayList<DocumentPositionedInfo>();
    // The message names the connection when one was chosen; either way the warning carries only
    // the base system ID, with no line or column.
    DocumentPositionedInfo dpi = new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_WARN,
        connectionName != null
          ? "The database connection " + connectionName + " is not available; the SQL was not checked."
          : "SQL is checked through a database connection; none is available.",
        base);
    // The engine name is set on the warning directly, since no EngineProblems collector is used
    // here and no ScannerRegistry report is made.
    dpi.setEngineName("SQL");
    problems.add(dpi);
    return new ErrorScanResult(problems);
  }

  @Override
  public boolean isEmpty() {
    return false;
  }
}
