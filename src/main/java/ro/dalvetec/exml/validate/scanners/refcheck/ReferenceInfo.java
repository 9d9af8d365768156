package ro.dalvetec.exml.validate.scanners.refcheck;

/**
 * A reference from an XML document to a resource, together with its position in the document.
 */
record ReferenceInfo(String systemId, SourcePosition location) {

  /**
   * @return The referenced system ID, as shown in messages.
   */
  String label() {
    return systemId;
  }

  /**
   * @return The position of the reference.
   */
  SourcePosition position() {
    return location;
  }
}
