package ro.dalvetec.exml.validate.scanners.sch;

/**
 * Constants used for identifying Schematron and meta-schema elements.
 * 
 */
public interface SchematronConstants {

  /**
   * The Schematron Namespace.
   */
  public static final String DSDL_NAMESPACE = "http://purl.oclc.org/dsdl/schematron";

  /**
   * The Schematron Namespace.
   */
  public static final String ASCC_NAMESPACE = "http://www.ascc.net/xml/schematron";

  /** The value of the attribute 'phase' when all phases should be applied. */
  public static final String ALL_PHASES = "#ALL";
}
