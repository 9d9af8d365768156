/*
 * Static helpers keyed on scenario type strings: whether a type's parameter values must be quoted,
 * a null-or-blank text test, and the type's label for the user. Types are matched as exact,
 * case-sensitive strings.
 */
package ro.dalvetec.exml.editor.xmleditor;

/**
 * Helpers about transformation scenario types and parameter values.
 */
public final class TransformationUtil {

  /**
   * Only static members, so the class is never instantiated.
   */
  private TransformationUtil() {
  }

  /**
   * @param transformationType A scenario type ("XSL", "XQUERY"...).
   * @return <code>true</code> if plain string values of parameters must be quoted for the
   *         engine: XQuery external variables are given as expressions.
   */
  public static boolean shouldQuoteParameters(String transformationType) {
    // Calling equals on the constant makes a null type return false instead of throwing.
    return "XQUERY".equals(transformationType)
        || "XML_XQUERY".equals(transformationType)
        || "XQUERY/JSON".equals(transformationType)
        || "JSON/XQERY".equals(transformationType);
  }

  /**
   * @param text A text, may be <code>null</code>.
   * @return <code>true</code> if the text is <code>null</code> or only whitespace.
   */
  public static boolean isEmpty(String text) {
    // trim drops leading and trailing whitespace, so "  " counts as empty while " a " does not.
    return text == null || text.trim().isEmpty();
  }

  /**
   * @param transformationType A scenario type.
   * @return The name of the type shown to the user.
   */
  public static String getTypeDisplayName(String transformationType) {
    // A switch on a null String throws NullPointerException, so null gets an empty label first.
    if (transformationType == null) {
      return "";
    }
    switch (transformationType) {
      case "XSL":
      case "XML":
      case "XSL/JSON":
      case "JSON/XSL":
        return "XSLT";
      case "XQUERY":
      case "XML_XQUERY":
      case "XQUERY/JSON":
      case "JSON/XQERY":
        return "XQuery";
      case "FO":
        return "XSL-FO";
      case "SQL":
        return "SQL";
      case "ANT":
        return "ANT";
      case "DITAMAP":
        return "DITA-OT";
      case "XPROC":
        return "XProc";
      case "XML_CHEMISTRY":
        return "XML with CSS to PDF";
      // Unlisted types are shown as they are: "CUSTOM" stays "CUSTOM".
      default:
        return transformationType;
    }
  }
}
