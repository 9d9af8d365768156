/*
 * Looks up a message pattern by key and fills in its arguments with MessageFormat. An unknown key
 * falls back to the key itself, and with no arguments the pattern is returned as is, so its quotes
 * and braces are left unprocessed.
 */
package ro.dalvetec.ecss.dita.map.checker;

import java.text.MessageFormat;

import ro.dalvetec.i18n.I18nManager;

/**
 * The messages of the DITA map checks, from the message bundle, with their arguments filled in.
 */
public final class MessageUtil {

  private MessageUtil() {
  }

  /**
   * @param key The message key.
   * @param args The arguments, referred to as {0}, {1}... in the message.
   * @return The message.
   */
  public static String getMessage(String key, Object... args) {
    String pattern = I18nManager.getTranslator().getString(key);
    if (pattern == null) {
      pattern = key;
    }
    return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
  }
}
