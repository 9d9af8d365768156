package ro.dalvetec.ecss.extensions.api;

/**
 * The messages of a document type (framework), read from its translation files.
 */
public interface AuthorResourceBundle {

  /**
   * @param key A message key.
   * @return The message, or the key when there is no message for it.
   */
  String getMessage(String key);

  /**
   * Replaces each ${i18n(key)} in the text with the message for key.
   *
   * @param text A text.
   * @return The text with its messages filled in.
   */
  String composeMessage(String text);
}
