package ro.dalvetec.exml.validate.scanners.refcheck;

/**
 * Reference descriptor records
 */
record RefDescriptor (
    boolean dm,
    String code,
    String issueInfo,
    String language,
    boolean checked,
    boolean brex,
    String fragment,
    SourcePosition position
) {
  
  /** The separator between code, issue info and language in a full key. */
  static final char SEPARATOR = '_';

  /**
   * Builds the full key: {@code code[_issueInfo][_language]}.
   * The issue info or the language may be omitted.
   *
   * @return The full key.
   */
  String fullKey () {
    // With code "C", issue "001-00" and language "en-US" the key is "C_001-00_en-US". Without the
    // issue it is "C_en-US", so the language is kept even when the issue is missing.
    StringBuilder sb = new StringBuilder (this.code);
    if (this.issueInfo != null) {
      sb.append (SEPARATOR).append (this.issueInfo);
    }
    if (this.language != null) {
      sb.append (SEPARATOR).append (this.language);
    }
    return sb.toString ();
  }

  /**
   * Builds the issue key: {@code code[_issueInfo[_language]]}, the language
   * being added only together with the issue info.
   *
   * @return The issue key.
   */
  String issueKey () {
    // Unlike fullKey, a missing issue also drops the language. Code "C" with language "en-US" and
    // no issue gives just "C".
    StringBuilder sb = new StringBuilder (this.code);
    if (this.issueInfo != null) {
      sb.append (SEPARATOR).append (this.issueInfo);
      if (this.language != null) {
        sb.append (SEPARATOR).append (this.language);
      }
    }
    return sb.toString ();
  }

  /**
   * @return {@code true} for a {@code dmRef}, {@code false} for a {@code pmRef}.
   */
  public boolean isDm () {
    return this.dm;
  }

  /**
   * @return The local object code.
   */
  public String code () {
    return this.code;
  }

  /**
   * @return The issue info code, or {@code null}.
   */
  public String issueInfo () {
    return this.issueInfo;
  }

  /**
   * @return The language/country code, or {@code null}.
   */
  public String language () {
    return this.language;
  }

  /**
   * @return {@code true} when the reference is an entry of the publication.
   */
  public boolean isChecked () {
    // This is the external flag of ReferenceBuilder. Only these references are followed, checked
    // for duplicates or reported outside the publication.
    return this.checked;
  }

  /**
   * @return {@code true} for a {@code brexDmRef}.
   */
  public boolean isBrex () {
    return this.brex;
  }

  /**
   * @return The fragment of the reference, or {@code null}.
   */
  public String fragment () {
    return this.fragment;
  }

  /**
   * @return The position of the reference element.
   */
  public SourcePosition position () {
    return this.position;
  }
}
