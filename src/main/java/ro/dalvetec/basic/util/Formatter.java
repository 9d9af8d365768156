/*
 * Replaces every literal occurrence of a placeholder in a message, with no pattern syntax, so the
 * value's characters are inserted as they are.
 */
package ro.dalvetec.basic.util;

/**
 * Fills placeholders in messages.
 */
public class Formatter {
  /**
   * Utility class.
   */
  private Formatter() {
  }

  /**
   * Replaces every occurrence of a placeholder in a message.
   * 
   * @param message The message, like "Reached {0} users".
   * @param placeholder The placeholder, like "{0}".
   * @param value The text put in its place.
   * @return The message with the placeholder replaced; <code>null</code> for a <code>null</code> message.
   */
  public static String formatMessage(String message, String placeholder, String value) {
    // An empty placeholder would match between every pair of characters, so the message is
    // returned unchanged instead.
    if (message == null || placeholder == null || placeholder.isEmpty()) {
      return message;
    }
    // A null value is written as the text 'null'.
    return message.replace(placeholder, String.valueOf(value));
  }
}
