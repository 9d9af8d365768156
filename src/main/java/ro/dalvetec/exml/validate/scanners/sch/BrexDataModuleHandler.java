package ro.dalvetec.exml.validate.scanners.sch;

import java.util.Set;

import org.xml.sax.Attributes;

/**
 * SAX event handler for BREX data module reference elements.
 * Encapsulates all mutable state required to extract the target DMC URI
 * from a data module while scanning.
 *
 */
public class BrexDataModuleHandler {

  /** The data module element types that contain BREX references. */
  private static final Set<String> DATA_MODULE_TYPES = Set.of("dmodule", "pm", "dml", "ddn");

  private static final String BREX_DM_REF_TAG = "brexDmRef";
  private static final String DM_CODE_TAG = "dmCode";
  private static final String ISSUE_INFO_TAG = "issueInfo";
  private static final String LANGUAGE_TAG = "language";
  private static final String IDENT_STATUS_SECTION_TAG = "identAndStatusSection";

  /** Whether the handler still accepts elements. */
  private boolean active = true;
  /** Whether the handler is inside a brexDmRef element. */
  private boolean inBrexRef;
  /** The accumulated target DMC URI. */
  private String result;
  /** The line number of the current brexDmRef element. */
  private int lineNumber = -1;

  /**
   * Checks whether the given root element is one of the data module types
   * and has no namespace.
   *
   * @param rootLocalName The local name of the root element.
   * @param rootNamespace The namespace of the root element.
   * @return {@code true} if the root is a data module type in no namespace.
   */
  public static boolean isEmptyDataModule(String rootLocalName, String rootNamespace) {
    // A null namespace and an empty namespace both count as no namespace.
    return DATA_MODULE_TYPES.contains(rootLocalName) && (rootNamespace == null || "".equals(rootNamespace));
  }

  /**
   * Called when a start element is encountered during scanning.
   *
   * @param localName The local name of the element.
   * @param attributes The element attributes.
   * @param line The line number of the element.
   */
  public void handleStartElement(String localName, Attributes attributes, int line) {
    // Once inactive, all start elements are ignored for good; nothing sets active back to true.
    if (!active) {
      return;
    }

    if (BREX_DM_REF_TAG.equals(localName)) {
      inBrexRef = true;
      lineNumber = line;
    } else if (inBrexRef) {
      // build DMC code
      if (DM_CODE_TAG.equals(localName)) {
        // dmCode, issueInfo and language count at any depth inside brexDmRef. A new dmCode starts
        // a new result, discarding any issue and language appended before it.
        result = S1000dIdentifiers.buildDmcCode(attributes);
      } else    // add issueInfo to DMC code type
      if (ISSUE_INFO_TAG.equals(localName)) {
        result = S1000dIdentifiers.appendIssue(result, attributes);
      } else    // add language to DMC code type
      if (LANGUAGE_TAG.equals(localName)) {
        result = S1000dIdentifiers.appendLanguage(result, attributes);
      }
    }
  }

  /**
   * Called when an end element is encountered during scanning.
   *
   * @param localName The local name of the element.
   */
  public void handleEndElement(String localName) {
    // Scanning stops when the first brexDmRef closes or when identAndStatusSection closes,
    // whichever comes first. The result stays null if no dmCode was read, and the line number
    // stays -1 if no brexDmRef was seen.
    if (inBrexRef && BREX_DM_REF_TAG.equals(localName)) {
      inBrexRef = false;
      active = false;
    } else if (IDENT_STATUS_SECTION_TAG.equals(localName)) {
      active = false;
    }
  }

  /**
   * @return {@code true} if the handler is still active and accepting elements.
   */
  public boolean isActive() {
    return active;
  }

  /**
   * @return The resolved target DMC URI.
   */
  public String getResult() {
    return result;
  }

  /**
   * @return The line number of the brexDmRef element.
   */
  public int getLineNumber() {
    return lineNumber;
  }

}
