/*
 * A static comparator for engine names used in sorted lists, with the "<Default engine>" entry
 * pinned first.
 */
package ro.dalvetec.xml.transformer;

/**
 * Helpers for the transformation and validation engines.
 */
public class TransformerUtil {

  /**
   * Private constructor.
   */
  private TransformerUtil() {
  }

  /**
   * Orders engine names for lists: the default engine first, then by name, ignoring case.
   *
   * @param name1 An engine name.
   * @param name2 Another engine name.
   * @return Less than 0, 0 or more than 0, as the first name comes before, with or after the second.
   */
  public static int compareEngineNames(String name1, String name2) {
    boolean default1 = "<Default engine>".equals(name1);
    boolean default2 = "<Default engine>".equals(name2);
    // If both names are the default they are equal; otherwise the default one comes first. For
    // example, comparing "<Default engine>" with "Saxon-HE" gives -1.
    if (default1 || default2) {
      return default1 == default2 ? 0 : default1 ? -1 : 1;
    }
    // String.valueOf turns a null name into the text "null", which then sorts as ordinary text.
    // Case-insensitive ties are broken case-sensitively, so "Saxon" comes before "saxon" because
    // 'S' (83) is less than 's' (115).
    int result = String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(name1), String.valueOf(name2));
    return result != 0 ? result : String.valueOf(name1).compareTo(String.valueOf(name2));
  }
}
