package ro.dalvetec.exml.validate.scanners;

/**
 * Tells where a scanner currently is in the document it reads, so the problems it reports can be
 * placed.
 */
public interface ScanLocationDelegate {

  /**
   * @return The current line, 1-based, or -1 when unknown.
   */
  int getLineNumber();

  /**
   * @return The current column, 1-based, or -1 when unknown.
   */
  int getColumnNumber();
}
