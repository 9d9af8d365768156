package ro.dalvetec.exml.validate.scanners.html;

import ro.dalvetec.exml.validate.scanners.DtdValidatingScanner;

/**
 * The "W3C XHTML Validator" engine: validates an XHTML document against the XHTML DTD its DOCTYPE
 * declares.
 */
public class W3cXhtmlScanner extends DtdValidatingScanner {

  /**
   * <code>true</code> to accept only strict XHTML.
   */
  private final boolean strict;

  /**
   * @param strict <code>true</code> to accept only strict XHTML.
   * @param validate <code>true</code> to validate against the DTD, not only load it.
   */
  public W3cXhtmlScanner(boolean strict, boolean validate) {
    super(null, null, validate, true);
    this.strict = strict;
  }

  /**
   * @return <code>true</code> to accept only strict XHTML.
   */
  public boolean isStrict() {
    return strict;
  }

  @Override
  protected String getName() {
    return W3C_XHTML_ENGINE;
  }
}
