/*
 * Looks up the XML comparison's message texts by key through the I18nManager translator, which is
 * fetched anew on each call.
 */
package ro.dalvetec.diff.dom;

import ro.dalvetec.i18n.I18nManager;

/**
 * The messages of the XML comparison, from the application message bundle.
 */
final class Messages {

  private Messages() {
  }

  /**
   * @param key The message key.
   * @return The message.
   */
  static String getString(String key) {
    return I18nManager.getTranslator().getString(key);
  }
}
