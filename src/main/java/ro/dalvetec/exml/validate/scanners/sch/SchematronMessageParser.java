package ro.dalvetec.exml.validate.scanners.sch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.basic.xml.UnescapeParseException;
import ro.dalvetec.document.TextUtil;

/**
 * Splits a Schematron message into its severity, fixes, identifier, URL and
 * text.
 */
class SchematronMessageParser {

  /**
   * Options used when unescaping Schematron messages.
   */
  private static final BasicXmlUtil.UnescapeSelectionOptions UNESCAPE_OPTIONS = new BasicXmlUtil.UnescapeSelectionOptions(
      true, true, true, false, false, false);

  private static final Logger LOG = LoggerFactory.getLogger(SchematronMessageParser.class.getName());
  private String text;
  private boolean normalizeWhitespace;

  /**
   * Create a new parser for the given message text.
   * 
   * @param text               The message text to re-format
   * @param normalizeWhitespace <code>true</code> to collapse white space, else
   *                            <code>false</code>.
   */
  SchematronMessageParser(String text, boolean normalizeWhitespace) {
    this.normalizeWhitespace = normalizeWhitespace;
    // Null becomes the empty string so every later step can call String methods without a null
    // check. Trimming happens here, before the severity prefix is matched.
    if (text != null) {
      this.text = text.trim();
    } else {
      this.text = "";
    }
  }

  /**
   * Parse a message and return the result.
   * 
   * @return a parsed message
   */
  public ParsedMessage parse() {
    ParsedMessage rv = new ParsedMessage();
    rv.severity = parseSeverity();
    if (LOG.isDebugEnabled()) {
      LOG.debug("Message: {}", this.text);
    }
    // Each step below removes everything from the last occurrence of its marker to the end, so the
    // tail sections must appear in the order URL, ID, Fixes, DefaultFix. For "Bad\nID:r1\nFixes:a
    // b" this gives fixes [a, b], id "r1" and text "Bad"; with ID after Fixes, the fixes would
    // also take "ID:r1".
    rv.defaultFix = parseDefaultFix(); // must be first of <id> <fix> <url>
    rv.fixes = parseFixes();
    rv.id = parseId();
    rv.url = parseUrl();
    // Runs last, so the text it cleans no longer holds any of the tail sections.
    rv.text = normalizeText();
    return rv;
  }

  /**
   * Parses severity information from a message. Processing will strip the prefix
   * (Warning:|Error:|Info:|Fatal:).
   * 
   * @return the severity of the message, which is an integer in [0,3]. Default is
   *         2 (Error).
   */
  private int parseSeverity() {
    // Prefixes are matched case-sensitively and only one is stripped; a message without one keeps
    // severity 2.
    int severity = 2;
    if (text.startsWith("Warning:")) {
      severity = 1;
      // strip the prefix
      text = text.substring("Warning:".length()).trim();
    } else if (text.startsWith("Info:")) {
      severity = 0;
      // strip the prefix
      text = text.substring("Info:".length()).trim();
    } else if (text.startsWith("Fatal:")) {
      severity = 3;
      // strip the prefix
      text = text.substring("Fatal:".length()).trim();
    } else if (text.startsWith("Error:")) {
      severity = 2;
      // strip the prefix
      text = text.substring("Error:".length()).trim();
    }
    return severity;
  }

  /**
   * Parses a message's text.
   * 
   * @return the text
   */
  private String normalizeText() {
    // We have to reduce duplicate segments together.
    text = SchematronTextUtil.dedupeSegments(text);
    if (normalizeWhitespace) {
      text = TextUtil.normalizeAndCollapseWhitespace(text);
    } else {
      // Without normalization only carriage returns are removed, so line feeds in the message
      // survive.
      text = text.replace("\r", "");
      text = text.trim();
    }
    // Because this comes after dedupe and white-space handling, characters produced by unescaping
    // are neither collapsed nor split on anchors. On a parse error the text stays as it was before
    // this step.
    try {
      // do the unescaping last
      text = BasicXmlUtil.unescape(text, UNESCAPE_OPTIONS);
    } catch (UnescapeParseException ex) {
      LOG.debug(ex, ex);
    }
    return text;
  }

  /**
   * Parses the URL from a message. Modifies the message if the URL is present.
   * 
   * @return The unescaped URL. <code>Null</code> if not present.
   */
  private String parseUrl() {
    int idx = text.lastIndexOf("\nURL:");
    String url = null;

    // remove the URL parts
    if (idx > -1) {
      url = text.substring(idx + "\nURL:".length());
      // Unlike the ID and fix sections, the URL is unescaped. If that fails, the raw text after
      // the marker is kept.
      try {
        // do the unescaping
        url = BasicXmlUtil.unescape(url, UNESCAPE_OPTIONS);
      } catch (UnescapeParseException ex) {
        // ignore
      }
      text = text.substring(0, idx);
    }
    return url;
  }

  /**
   * Parses the identifier from a message. Modifies the message if the identifier
   * is present.
   * 
   * @return A string, the message identifier. <code>Null</code> if not present.
   */
  private String parseId() {
    int idx = text.lastIndexOf("\nID:");

    // remove the message ID (if any)
    String id = null;
    if (idx > -1) {
      id = text.substring(idx + "\nID:".length());
      text = text.substring(0, idx);
    }
    return id;
  }

  /**
   * Parses the "Fixes" list from a message. Modifies the message if the list of
   * fixes is present.
   * 
   * @return An array of fixes, split on white space. <code>Null</code> if not
   *         present.
   */
  private String[] parseFixes() {
    int idx = text.lastIndexOf("\nFixes:");

    // remove the fixes (if any)
    String[] fixes = null;
    if (idx > -1) {
      // Splits on each single white-space character, so two spaces in a row give an empty entry
      // and a leading space gives an empty first entry; String.split drops trailing empty entries.
      fixes = text.substring(idx + "\nFixes:".length()).split("\\s");
      text = text.substring(0, idx);
    }
    return fixes;
  }

  /**
   * Parses the "DefaultFix" from a message. Modifies the message if the default
   * fix is present.
   * 
   * @return The default fix. <code>Null</code> if not present.
   */
  private String parseDefaultFix() {
    int idx = text.lastIndexOf("\nDefaultFix:");

    // remove the default fix (if any)
    String defaultFix = null;
    if (idx > -1) {
      defaultFix = text.substring(idx + "\nDefaultFix:".length());
      text = text.substring(0, idx);
    }
    return defaultFix;
  }

  /**
   * Values in the parsed message returned by the parser.
   */
  static class ParsedMessage {
    private int severity;
    private String defaultFix;
    private String[] fixes;
    private String id;
    private String url;
    private String text;

    /**
     * @return the id
     */
    public String getId() {
      return id;
    }

    /**
     * @return the severity
     */
    public int getSeverity() {
      return severity;
    }

    /**
     * @return the fixes
     */
    public String[] getFixes() {
      return fixes;
    }

    /**
     * @return the defaultFix
     */
    public String getDefaultFix() {
      return defaultFix;
    }

    /**
     * @return the url
     */
    public String getUrl() {
      return url;
    }

    /**
     * @return the text
     */
    public String getText() {
      return text;
    }
  }
}
