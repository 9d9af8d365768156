package ro.dalvetec.exml.validate.scanners;

/**
 * The "Xerces" engine for W3C XML Schema documents: compiles the schema with full checking (see
 * {@link XsdScanner}).
 */
public class XercesScanner extends XsdScanner {

  /**
   * Constructor.
   */
  public XercesScanner() {
    super(true);
  }
}
