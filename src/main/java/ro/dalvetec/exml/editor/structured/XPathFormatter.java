package ro.dalvetec.exml.editor.structured;

import ro.dalvetec.document.SyntaxDocumentBase;

/**
 * Formats an XPath computed from a structured (JSON/YAML) document so that it can be evaluated:
 * steps whose names are not XML names become name tests.
 */
public class XPathFormatter {

  /**
   * Private constructor.
   */
  private XPathFormatter() {
  }

  /**
   * @param xpath The XPath, made of "/name[index]" steps.
   * @param escapeNames <code>true</code> to turn steps that are not XML names into
   * <code>*[name()='...']</code> tests.
   * @param doc The document the path was computed on.
   * @return The formatted XPath.
   */
  public static String format(String xpath, boolean escapeNames, SyntaxDocumentBase doc) {
    if (xpath == null || !escapeNames) {
      return xpath;
    }
    StringBuilder sb = new StringBuilder();
    for (String step : xpath.substring(1).split("/", -1)) {
      String name = step;
      String predicate = "";
      int bracket = step.lastIndexOf('[');
      if (bracket != -1 && step.endsWith("]") && step.substring(bracket + 1, step.length() - 1).matches("\\d+")) {
        name = step.substring(0, bracket);
        predicate = step.substring(bracket);
      }
      sb.append('/');
      if (isXmlName(name)) {
        sb.append(name);
      } else {
        sb.append("*[name()='").append(name.replace("'", "&apos;")).append("']");
      }
      sb.append(predicate);
    }
    return sb.toString();
  }

  /**
   * @return <code>true</code> for a valid XML name without a prefix.
   */
  static boolean isXmlName(String name) {
    if (name.isEmpty() || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_')) {
      return false;
    }
    for (int i = 1; i < name.length(); i++) {
      char c = name.charAt(i);
      if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.')) {
        return false;
      }
    }
    return true;
  }
}
