/*
 * Static shortcut to the I18nManager translator, looked up on every call so it follows the
 * installed manager.
 */
package ro.dalvetec.i18n;

/**
 * Gives the translator of the application messages.
 */
public class TranslatorProvider {

  /**
   * Private constructor.
   */
  private TranslatorProvider() {
  }

  /**
   * @return The translator of the application messages.
   */
  public static Translator getTranslator() {
    return I18nManager.getTranslator();
  }
}
