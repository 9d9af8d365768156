package ro.dalvetec.exml.validate.scanners.refcheck;

/**
 * Common PM and its reference constants.
 */
final class RefConstants {

  /** Specification of the PM root type. */
  static final String pmType = "pm";
  
  /** Specification of the data module reference tag name. */
  static final String dmRefTag = "dmRef";
  
  /** Specification of the publication module reference tag name. */
  static final String pmRefTag = "pmRef";

  /** Specification of the data module code element name. */
  static final String dmCodeAttr = "dmCode";
  
  /** Specification of the publication module code element name. */
  static final String pmCodeAttr = "pmCode";
  
  /** Specification of the issue info element name. */
  static final String issueInfoAttr = "issueInfo";

  /**
   * Specification of the identExtension element local name:
   * identification extension of the module code.
   */
  static final String identExtensionAttr = "identExtension";
  
  /** Specification of the data module prefix extension code. */
  static final String dmPrefix = "DME-";
  
  /** Specification of the publication module prefix extension code. */
  static final String pmPrefix = "PME-";
  
  /** Specification of the language element name. */
  static final String languageAttr = "language";

  /**
   * Local name of the content element.
   */
  static final String contentTag = "content";
  
  /** Specification of the BREX data module reference tag name. */
  static final String brexDmRefTag = "brexDmRef";
  
  /** Specification of the external publication reference tag name. */
  static final String externalPubRefTag = "externalPubRef";

  /**
   * Constructor.
   */
  private RefConstants() {
    // Not instantiable
  }
}
