package ro.dalvetec.exml.validate.scanners.refcheck;

import java.util.Locale;

import org.xml.sax.Attributes;

import ro.dalvetec.exml.validate.scanners.sch.S1000dIdentifiers;

/**
 * Builds a {@link RefDescriptor} from the S1000D reference elements stream.
 */
class ReferenceBuilder {

  /**
   * Specification of the extension producer attribute name.
   */
  private static final String producerAttr = "extensionProducer";
  
  /**
   * Specification of the extension code attribute name.
   */
  private static final String codeAttr = "extensionCode";
  
  /** {@code true} for a {@code dmRef}, {@code false} for a {@code pmRef}. */
  private final boolean dm;
  
  /** {@code true} when the reference is an entry of the publication. */
  private final boolean external;
  
  /** {@code true} when the reference comes from a {@code brexDmRef}. */
  private final boolean brex;
  
  /** The fragment of the reference, or {@code null}. */
  private final String fragment;
  
  /** The position of the referencing element. */
  private final SourcePosition position;
  
  /** The raw code of the referenced object (DM or PM code), or {@code null}. */
  private String code;
  
  /** The issue info code, or {@code null} when not given. */
  private String issueInfo;
  
  /** The language information, or {@code null} when not given. */
  private String language;
  
  /** The identExtension (producer-code), or {@code null}. */
  private String identExtension;


  /**
   * Constructor.
   *
   * @param dm       {@code true} for a {@code dmRef}.
   * @param external {@code true} when the reference is an entry of the publication.
   * @param brex     {@code true} for a {@code brexDmRef}.
   * @param fragment The fragment, or {@code null}.
   * @param position The position of the element.
   */
  ReferenceBuilder (
      boolean dm, boolean external, boolean brex, String fragment, SourcePosition position) {
    this.dm = dm;
    this.external = external;
    this.brex = brex;
    // A blank or whitespace-only fragment becomes null, so no fragment check runs for it. Any
    // other fragment is trimmed, so " f1 " becomes "f1".
    this.fragment = fragment == null || fragment.trim().isEmpty() ? null : fragment.trim();
    this.position = position;
  }

  /**
   * Reads a reference element of the stream.
   *
   * @param name  The local name of the element.
   * @param attrs The attributes of the element.
   */
  void readTag (String name, Attributes attrs) {
    // Only the first code element counts, and a dmCode and a pmCode share the same slot. A later
    // dmCode or pmCode inside the same reference is ignored.
    if (RefConstants.dmCodeAttr.equals (name) && this.code == null) {
      this.code = S1000dIdentifiers.buildDmcCode (attrs);
    } else if (RefConstants.pmCodeAttr.equals (name) && this.code == null) {
      this.code = S1000dIdentifiers.buildPmcCode (attrs);
    } else if (RefConstants.issueInfoAttr.equals (name) && this.issueInfo == null) {
      this.issueInfo = S1000dIdentifiers.buildIssueCode (attrs);
    } else if (RefConstants.languageAttr.equals (name) && this.language == null) {
      this.language = S1000dIdentifiers.buildLanguageCode (attrs);
    } else if (RefConstants.identExtensionAttr.equals (name) && this.identExtension == null) {
      // Combines the extension producer and the extension code
      String producer = attrs.getValue (producerAttr);
      String extension = attrs.getValue (codeAttr);
      // Both attributes are needed. When either is missing, no extension is recorded and
      // prefixCode returns the code unchanged.
      if (producer != null && extension != null) {
        this.identExtension = producer + "-" + extension;
      }
    }
  }

  /**
   * Applies the identification extension to the DM/PM code: the part of the code
   * before the first {@code -} is replaced by {@code DME-} or {@code PME-} respectively,
   * followed by the extension; with no extension the original code is used.
   */
  private String prefixCode (String code) {
    if (this.identExtension == null) {
      return code;
    }
    // Keeps the code from its first '-' onwards, dash included. For example, identExtension "A-B"
    // with code "X-1-2" gives "DME-A-B-1-2" for a dmRef.
    String standArea = code.substring (code.indexOf ('-'));
    return (this.dm ? RefConstants.dmPrefix : RefConstants.pmPrefix) + this.identExtension + standArea;
  }

  /**
   * Builds the full reference descriptor, or {@code null} when no code was collected.
   *
   * @return The reference descriptor.
   */
  RefDescriptor buildDescriptor () {
    // No dmCode or pmCode element was read, so there is no key to build.
    if (this.code == null) {
      return null;
    }
    // Keys are normalized to upper case
    String descCode = prefixCode (this.code).toUpperCase (Locale.ROOT);
    return new RefDescriptor (
        this.dm, descCode, this.issueInfo, this.language,
        this.external, this.brex, this.fragment, this.position);
  }

  /**
   * @return The incomplete-reference marker for this reference.
   */
  IncompleteRefCode buildRefCode () {
    // The marker names the reference element and the code element it was expected to hold. The
    // brex flag travels with it.
    if (this.dm) {
      return new IncompleteRefCode (RefConstants.dmRefTag, RefConstants.dmCodeAttr, this.brex, this.position);
    }
    return new IncompleteRefCode (RefConstants.pmRefTag, RefConstants.pmCodeAttr, this.brex, this.position);
  }
}
