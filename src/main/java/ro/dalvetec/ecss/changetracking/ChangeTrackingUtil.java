/*
 * Escapes values written as double-quoted pseudo-attributes of change-tracking and comment
 * markers.
 */
package ro.dalvetec.ecss.changetracking;

/**
 * Helpers for the attributes written in change tracking and comment markers.
 */
public final class ChangeTrackingUtil {

  private ChangeTrackingUtil() {
  }

  /**
   * Escape a value for a double-quoted pseudo-attribute of a marker.
   *
   * @param value The value.
   * @return The value with {@code & < > "} written as entity references.
   */
  public static String escapeForAttribute(String value) {
    if (value == null) {
      // A null value is written as an empty attribute.
      return "";
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Each character is replaced by itself, so an existing "&amp;" becomes "&amp;amp;". A single
      // quote passes through unchanged because the attribute is delimited with double quotes.
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
