/*
 * Runs the XProc check under a caller-chosen engine name, which XProcScanner takes only through a
 * protected constructor.
 */
package ro.dalvetec.exml.validate.scanners;

/**
 * Checks an XProc pipeline with a named XProc engine (see {@link XProcScanner}).
 */
public class NamedXProcScanner extends XProcScanner {

  /**
   * @param engineName The engine name.
   */
  public NamedXProcScanner(String engineName) {
    super(engineName);
  }
}
