/*
 * Text helpers for XML: a single-pass escaper driven by an options object that chooses which
 * characters become entity or character references, and a matching unescaper. A small scanner
 * reads the name="value" pseudo attributes of processing instruction data and uses the unescaper
 * on the values. Other helpers collect the text of DOM trees and split qualified names. All
 * methods are static and share no mutable state.
 */
package ro.dalvetec.basic.xml;

import java.util.LinkedHashMap;

import org.w3c.dom.Node;

/**
 * XML text helpers: escaping and unescaping, qualified names, processing instruction pseudo
 * attributes, text content of nodes.
 */
public class BasicXmlUtil {
  /**
   * Which characters {@link BasicXmlUtil#escape(String, EscapeSelectionOptions)} escapes.
   */
  public static class EscapeSelectionOptions {
    /** Escape '&'. */
    final boolean amp;
    /** Escape '&gt;'. */
    final boolean gt;
    /** Escape '&lt;'. */
    final boolean lt;
    /** Escape the apostrophe. */
    final boolean apos;
    /** Escape the quote. */
    final boolean quot;
    /** Escape the line feeds. */
    final boolean lineFeed;
    /** Escape the tabs. */
    final boolean tab;
    /** Escape the carriage returns. */
    final boolean carriageReturn;
    /** Escape as character references the characters above this code (0 for none). */
    final int escapeAbove;
    /** Use hexadecimal character references. */
    final boolean hexReferences;
    /** Drop the characters not allowed in XML 1.0. */
    final boolean dropInvalidChars;

    /**
     * Constructor.
     *
     * @param amp              Escape '&'.
     * @param gt               Escape '&gt;'.
     * @param lt               Escape '&lt;'.
     * @param apos             Escape the apostrophe.
     * @param quot             Escape the quote.
     * @param lineFeed         Escape the line feeds.
     * @param tab              Escape the tabs.
     * @param carriageReturn   Escape the carriage returns.
     * @param escapeAbove      Escape the characters above this code (0 for none).
     * @param hexReferences    Use hexadecimal character references.
     * @param dropInvalidChars Drop the characters not allowed in XML 1.0.
     */
    public EscapeSelectionOptions(boolean amp, boolean gt, boolean lt, boolean apos, boolean quot,
        boolean lineFeed, boolean tab, boolean carriageReturn, int escapeAbove, boolean hexReferences,
        boolean dropInvalidChars) {
      this.amp = amp;
      this.gt = gt;
      this.lt = lt;
      this.apos = apos;
      this.quot = quot;
      this.lineFeed = lineFeed;
      this.tab = tab;
      this.carriageReturn = carriageReturn;
      this.escapeAbove = escapeAbove;
      this.hexReferences = hexReferences;
      this.dropInvalidChars = dropInvalidChars;
    }
  }

  /**
   * Which references {@link BasicXmlUtil#unescape(String, UnescapeSelectionOptions)} decodes.
   */
  public static class UnescapeSelectionOptions {
    /** Decode "&amp;lt;". */
    final boolean lt;
    /** Decode "&amp;gt;". */
    final boolean gt;
    /** Decode "&amp;amp;". */
    final boolean amp;
    /** Decode "&amp;quot;". */
    final boolean quot;
    /** Decode "&amp;apos;". */
    final boolean apos;
    /** Decode the character references. */
    final boolean charRefs;

    /**
     * Constructor.
     *
     * @param lt       Decode "&amp;lt;".
     * @param gt       Decode "&amp;gt;".
     * @param amp      Decode "&amp;amp;".
     * @param quot     Decode "&amp;quot;".
     * @param apos     Decode "&amp;apos;".
     * @param charRefs Decode the character references ("&amp;#10;", "&amp;#xA;").
     */
    public UnescapeSelectionOptions(boolean lt, boolean gt, boolean amp, boolean quot, boolean apos,
        boolean charRefs) {
      this.lt = lt;
      this.gt = gt;
      this.amp = amp;
      this.quot = quot;
      this.apos = apos;
      this.charRefs = charRefs;
    }
  }

  /**
   * Escapes '&', '&lt;' and '&gt;'.
   */
  private static final EscapeSelectionOptions TEXT =
      new EscapeSelectionOptions(true, true, true, false, false, false, false, false, 0, false, false);

  /**
   * Escapes what an attribute value in quotes or apostrophes needs, and the white space that
   * attribute normalization would lose.
   */
  private static final EscapeSelectionOptions ATTRIBUTE =
      new EscapeSelectionOptions(true, true, true, true, true, true, true, true, 0, false, false);

  /**
   * Private constructor.
   */
  private BasicXmlUtil() {
  }

  /**
   * Escapes a text for XML content: '&', '&lt;' and '&gt;'.
   *
   * @param text The text.
   * @return The escaped text.
   */
  public static String escape(String text) {
    return escape(text, TEXT);
  }

  /**
   * Escapes a text for an XML attribute value.
   *
   * @param text The text.
   * @return The escaped text.
   */
  public static String escapeAttributeValue(String text) {
    return escape(text, ATTRIBUTE);
  }

  /**
   * Escapes the line separators and tabs as character references.
   *
   * @param text The text.
   * @return The escaped text.
   */
  public static String escapeLineSepAndTab(String text) {
    // Builds a new options object on each call; line feed, tab and carriage return become decimal
    // references such as "&#10;", and every other character is copied unchanged.
    return escape(text,
        new EscapeSelectionOptions(false, false, false, false, false, true, true, true, 0, false, false));
  }

  /**
   * Escapes a text.
   *
   * @param text    The text.
   * @param options What to escape.
   * @return The escaped text.
   */
  public static String escape(String text, EscapeSelectionOptions options) {
    // A null text gives null, and an empty text gives an empty string.
    if (text == null) {
      return null;
    }
    // The 16 spare characters let a few references be appended before the builder has to grow.
    StringBuilder sb = new StringBuilder(text.length() + 16);
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&':
          sb.append(options.amp ? "&amp;" : "&");
          break;
        case '<':
          sb.append(options.lt ? "&lt;" : "<");
          break;
        case '>':
          sb.append(options.gt ? "&gt;" : ">");
          break;
        case '\'':
          sb.append(options.apos ? "&apos;" : "'");
          break;
        case '"':
          sb.append(options.quot ? "&quot;" : "\"");
          break;
        case '\n':
          // Line feed, tab and carriage return become character references, since XML has no named
          // entity for them; with hexReferences a line feed is written "&#xA;", otherwise "&#10;".
          sb.append(options.lineFeed ? ref(10, options) : "\n");
          break;
        case '\t':
          sb.append(options.tab ? ref(9, options) : "\t");
          break;
        case '\r':
          sb.append(options.carriageReturn ? ref(13, options) : "\r");
          break;
        default:
          // With dropInvalidChars the other control characters below 0x20 are skipped; tab, line
          // feed and carriage return never reach this branch because their own cases come first.
          if (options.dropInvalidChars && c < 0x20) {
            break;
          }
          // The test uses the UTF-16 unit, but the reference uses the whole code point: with
          // escapeAbove 127, the surrogate pair of U+1F600 gives "&#128512;", and the index then
          // skips the low surrogate.
          if (options.escapeAbove > 0 && c > options.escapeAbove) {
            int cp = text.codePointAt(i);
            sb.append(ref(cp, options));
            if (Character.isSupplementaryCodePoint(cp)) {
              i++;
            }
          } else {
            sb.append(c);
          }
      }
    }
    return sb.toString();
  }

  /**
   * @return The character reference of a code point.
   */
  private static String ref(int cp, EscapeSelectionOptions options) {
    // Hex digits are uppercased, so 255 becomes "&#xFF;" in hex mode and "&#255;" in decimal mode.
    return options.hexReferences ? "&#x" + Integer.toHexString(cp).toUpperCase() + ";" : "&#" + cp + ";";
  }

  /**
   * Decodes entity and character references.
   *
   * @param text    The text.
   * @param options What to decode.
   * @return The decoded text.
   * @throws UnescapeParseException If a character reference is malformed.
   */
  public static String unescape(String text, UnescapeSelectionOptions options) throws UnescapeParseException {
    // Text without any ampersand has nothing to decode and is returned as the same instance.
    if (text == null || text.indexOf('&') == -1) {
      return text;
    }
    StringBuilder sb = new StringBuilder(text.length());
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c != '&') {
        sb.append(c);
        i++;
        continue;
      }
      // A reference runs to the next semicolon anywhere ahead, so "&a b;" gives the name "a b",
      // which matches nothing and leaves the ampersand as plain text.
      int semi = text.indexOf(';', i);
      String name = semi == -1 ? null : text.substring(i + 1, semi);
      String decoded = null;
      if (name != null) {
        if ("lt".equals(name) && options.lt) {
          decoded = "<";
        } else if ("gt".equals(name) && options.gt) {
          decoded = ">";
        } else if ("amp".equals(name) && options.amp) {
          decoded = "&";
        } else if ("quot".equals(name) && options.quot) {
          decoded = "\"";
        } else if ("apos".equals(name) && options.apos) {
          decoded = "'";
        } else if (name.startsWith("#") && options.charRefs) {
          try {
            int cp = name.startsWith("#x") || name.startsWith("#X")
                ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
            decoded = new String(Character.toChars(cp));
          } catch (IllegalArgumentException e) {
            throw new UnescapeParseException("Malformed character reference: &" + name + ";");
          }
        }
      }
      // Decoded text is not scanned again, so "&amp;lt;" gives "&lt;", not "<". An unknown or
      // disabled name, or an ampersand with no later semicolon, copies only the ampersand and goes
      // on with the next character, so "&foo;" comes out unchanged.
      if (decoded != null) {
        sb.append(decoded);
        i = semi + 1;
      } else {
        sb.append(c);
        i++;
      }
    }
    return sb.toString();
  }

  /**
   * @param qName A qualified name.
   * @return The part after the prefix.
   */
  public static String getLocalName(String qName) {
    // Only the first colon splits the name, so "a:b:c" gives "b:c"; a name without a colon is
    // returned whole.
    if (qName == null) {
      return null;
    }
    int idx = qName.indexOf(':');
    return idx == -1 ? qName : qName.substring(idx + 1);
  }

  /**
   * Gets the value of a pseudo attribute from the data of a processing instruction, like
   * <code>href</code> from <code>href="a.css" type="text/css"</code>.
   *
   * @param data     The processing instruction data.
   * @param name     The pseudo attribute name.
   * @param unescape <code>true</code> to decode the references in the value.
   * @return The value, <code>null</code> if there is no such pseudo attribute.
   */
  public static String getFromPIDataPseudoAttribute(String data, String name, boolean unescape) {
    // Data that is not made entirely of pseudo attributes gives null here, the same as a name that
    // is missing.
    LinkedHashMap<String, String> attrs = extractPIAttributes(data, unescape);
    return attrs != null ? attrs.get(name) : null;
  }

  /**
   * Parses the pseudo attributes of a processing instruction data.
   *
   * @param data     The data.
   * @param unescape <code>true</code> to decode the references in the values.
   * @return The attributes in document order, <code>null</code> if the data is not made of pseudo attributes.
   */
  public static LinkedHashMap<String, String> extractPIAttributes(String data, boolean unescape) {
    if (data == null) {
      return null;
    }
    LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
    int i = 0;
    int n = data.length();
    // Each pass reads a name, optional white space, '=', optional white space and a quoted value;
    // any other shape makes the whole data invalid instead of skipping the bad part.
    while (true) {
      while (i < n && Character.isWhitespace(data.charAt(i))) {
        i++;
      }
      if (i >= n) {
        break;
      }
      int nameStart = i;
      // The name ends only at '=' or white space, so its characters are not otherwise checked.
      while (i < n && data.charAt(i) != '=' && !Character.isWhitespace(data.charAt(i))) {
        i++;
      }
      String name = data.substring(nameStart, i);
      while (i < n && Character.isWhitespace(data.charAt(i))) {
        i++;
      }
      // For example "href" alone fails at the end of the data, "=x" fails with an empty name, and
      // "a b='c'" fails because 'b' follows the name "a" where '=' is expected.
      if (i >= n || data.charAt(i) != '=' || name.isEmpty()) {
        return null;
      }
      i++;
      while (i < n && Character.isWhitespace(data.charAt(i))) {
        i++;
      }
      if (i >= n || (data.charAt(i) != '"' && data.charAt(i) != '\'')) {
        return null;
      }
      char quote = data.charAt(i++);
      // The value ends at the next quote of the same kind, so a value in double quotes may contain
      // apostrophes and one in apostrophes may contain double quotes.
      int end = data.indexOf(quote, i);
      if (end == -1) {
        return null;
      }
      String value = data.substring(i, end);
      if (unescape) {
        try {
          // All five entities and the character references are decoded; on a malformed reference
          // the catch below keeps the raw value, so the parse still succeeds.
          value = unescape(value, new UnescapeSelectionOptions(true, true, true, true, true, true));
        } catch (UnescapeParseException e) {
          // Kept as written.
        }
      }
      // A repeated name overwrites the earlier value but keeps the map position of its first
      // occurrence.
      result.put(name, value);
      i = end + 1;
    }
    return result;
  }

  /**
   * Gets all the text of a node: its text and the text of all its descendants, in order.
   *
   * @param node The node.
   * @return The text.
   */
  public static String getAllText(Node node) {
    // A null node gives null; a node with no text gives an empty string.
    if (node == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    collectText(node, sb);
    return sb.toString();
  }

  /**
   * Collects the text of a node.
   */
  private static void collectText(Node node, StringBuilder sb) {
    short type = node.getNodeType();
    // Only text and CDATA nodes contribute; comments and processing instructions are skipped, and
    // attributes are never read.
    if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
      sb.append(node.getNodeValue());
    } else if (type == Node.ELEMENT_NODE || type == Node.DOCUMENT_NODE
        || type == Node.DOCUMENT_FRAGMENT_NODE || type == Node.ENTITY_REFERENCE_NODE) {
      // Entity reference nodes are descended into, so text from expanded entities is included in
      // order.
      for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
        collectText(child, sb);
      }
    }
  }

  /**
   * Gets the user data of a node.
   *
   * @param node The node.
   * @param key  The key.
   * @return The data, <code>null</code> if none.
   */
  public static Object getUserdata(Node node, String key) {
    // A null node gives null instead of failing.
    return node != null ? node.getUserData(key) : null;
  }
}
