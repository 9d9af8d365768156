package ro.dalvetec.exml.validate.scanners.refcheck;

/**
 * Marker for a reference element that has an incomplete reference code.
 */
record IncompleteRefCode (String tag, String codeAttr, boolean brex, SourcePosition position) {

  /**
   * @return The reference element name ({@code dmRef} or {@code pmRef}).
   */
  public String tag () {
    return this.tag;
  }

  /**
   * @return {@code true} when the reference comes from a {@code brexDmRef}.
   */
  public boolean isBrex () {
    // This holds the brex flag given by ReferenceBuilder. PmValidator reports a true value with
    // severity 1 and a false one with severity 2.
    return this.brex;
  }

  /**
   * @return The position of the reference element.
   */
  public SourcePosition position () {
    return this.position;
  }
}
