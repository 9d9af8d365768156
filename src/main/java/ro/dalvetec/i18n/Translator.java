package ro.dalvetec.i18n;

/**
 * Gives the text, in the current language, of a message key.
 */
public interface Translator {
  /**
   * Gets the translated text of a key.
   *
   * @param key The message key.
   * @return The text for the key, or the key itself when the bundle does not hold it.
   */
  String getString(String key);
}
