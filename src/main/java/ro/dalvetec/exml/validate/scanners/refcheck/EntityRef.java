package ro.dalvetec.exml.validate.scanners.refcheck;

/**
 * An entity reference extracted from infoEntityIdent or xlink:href ICN.
 *
 * @param id The entity identifier (infoEntityIdent value or ICN code)
 * @param resolvedName The system ID of the unparsed entity, or null if none was declared
 * @param position The source position of the reference in the document
 */
record EntityRef(String id, String resolvedName, SourcePosition position) {

  /**
   * resolvedName is null for ICN hrefs and for identifiers with no declared unparsed entity.
   */
  public String id() {
    return this.id;
  }

  public String resolvedName() {
    return this.resolvedName;
  }
}
