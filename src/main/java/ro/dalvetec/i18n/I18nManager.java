/*
 * Keeps one process-wide manager behind synchronized static accessors, creates the default
 * implementation on first use, and lets a caller replace it. The manager is itself the translator
 * it hands out.
 */
package ro.dalvetec.i18n;

import java.util.Locale;

/**
 * Access point to the messages of the application. One instance serves the whole program.
 */
public abstract class I18nManager implements Translator {
  /**
   * The installed instance.
   */
  private static I18nManager instance;

  /**
   * Gets the installed manager, creating the default one on first use.
   *
   * @return The manager.
   */
  public static synchronized I18nManager getInstance() {
    if (instance == null) {
      instance = new I18nManagerImpl();
    }
    return instance;
  }

  /**
   * Installs another manager.
   *
   * @param manager The manager to install, or <code>null</code> to go back to the default one.
   */
  public static synchronized void setInstance(I18nManager manager) {
    // Setting null lets the next getInstance create a fresh default manager. Code that already
    // took a translator keeps the old one.
    instance = manager;
  }

  /**
   * Gets the translator of the application messages.
   *
   * @return The translator.
   */
  public static Translator getTranslator() {
    return getInstance();
  }

  /**
   * @return The locale the messages are shown in.
   */
  public static Locale getCurrentLocale() {
    return getInstance().getLocale();
  }

  /**
   * @return The locale of the loaded messages.
   */
  public abstract Locale getLocale();
}
