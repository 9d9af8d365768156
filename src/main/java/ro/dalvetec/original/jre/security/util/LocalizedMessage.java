/*
 * Wraps a message key and formats it with arguments; the localized and nonlocalized paths both
 * give the key followed by the argument list.
 */
package ro.dalvetec.original.jre.security.util;

import java.util.Arrays;

public class LocalizedMessage {
  private final String key;

  public LocalizedMessage(String key) {
    this.key = key;
  }

  public String formatLocalized(Object... arguments) {
    return getLocalized(key, arguments);
  }

  public String formatNonlocalized(Object... arguments) {
    return getNonlocalized(key, arguments);
  }

  public static String getNonlocalized(String key, Object... arguments) {
    // Appends the list's bracketed form: key "msg" with arguments 1 and "a" gives "msg[1, a]".
    return key + Arrays.asList(arguments);
  }

  public static String getLocalized(String key, Object... arguments) {
    // TODO localize
    return getNonlocalized(key, arguments);
  }
}
