/*
 * Replaces the five XML markup characters in a string with their predefined entity references and
 * leaves every other character as it is.
 */
package ro.dalvetec.contentcompletion.model;

/**
 * Escapes the characters with a meaning in XML markup.
 */
public final class XmlEscaper {

  /**
   * No instances.
   */
  private XmlEscaper() {
  }

  /**
   * @param text A text, may be <code>null</code>.
   * @return The text with &amp;, &lt;, &gt;, &quot; and &apos; escaped.
   */
  public static String escape(String text) {
    // Null passes through unchanged, so callers can escape optional text without checking it
    // first.
    if (text == null) {
      return null;
    }
    // The builder starts at the input length and grows as entities are added; "a<b" becomes
    // "a&lt;b", six characters from three.
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
