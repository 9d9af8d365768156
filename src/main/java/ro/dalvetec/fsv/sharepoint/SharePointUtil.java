/*
 * Strips the lookup ID from SharePoint lookup property values and leaves other values as they are.
 */
package ro.dalvetec.fsv.sharepoint;

/**
 * Helpers for the values the SharePoint web services return.
 */
public final class SharePointUtil {

  /**
   * The separator between the lookup ID and the value in a SharePoint lookup value ("7;#1").
   */
  private static final String LOOKUP_SEPARATOR = ";#";

  private SharePointUtil() {
  }

  /**
   * Extracts the value of a list item property. Lookup properties come as "lookupID;#value": the
   * part after the first separator is the value; other properties are returned as they are.
   *
   * @param rawValue The value of the "ows_" attribute, may be <code>null</code>.
   * @return The value, <code>null</code> when the raw value is <code>null</code>.
   */
  public static String extractPropertyValue(String rawValue) {
    if (rawValue == null) {
      return null;
    }
    int index = rawValue.indexOf(LOOKUP_SEPARATOR);
    // Only the first separator counts: "7;#a;#b" yields "a;#b", and a value without a separator
    // comes back unchanged.
    return index != -1 ? rawValue.substring(index + LOOKUP_SEPARATOR.length()) : rawValue;
  }
}
