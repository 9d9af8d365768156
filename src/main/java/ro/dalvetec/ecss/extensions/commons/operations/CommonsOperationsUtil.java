/*
 * Splits an XML qualified name at its first colon into prefix and local part. Both helpers are
 * static and keep no state.
 */
package ro.dalvetec.ecss.extensions.commons.operations;

/**
 * Helpers shared by the common Author operations.
 */
public final class CommonsOperationsUtil {

  private CommonsOperationsUtil() {
  }

  /**
   * @param qName A qualified name.
   * @return Its prefix, "" when it has none.
   */
  public static String getPrefix(String qName) {
    int colon = qName != null ? qName.indexOf(':') : -1;
    // A colon at index 0 gives no prefix, so ":a" yields "" here but "a" from getLocalName. A null
    // name yields "".
    return colon > 0 ? qName.substring(0, colon) : "";
  }

  /**
   * @param qName A qualified name.
   * @return Its local part.
   */
  public static String getLocalName(String qName) {
    int colon = qName != null ? qName.indexOf(':') : -1;
    // A null name comes back as null, and a name with no colon comes back unchanged.
    return colon >= 0 ? qName.substring(colon + 1) : qName;
  }
}
