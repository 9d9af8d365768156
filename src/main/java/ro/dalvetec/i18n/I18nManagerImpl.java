/*
 * Translates message keys through one English ResourceBundle, looked up on first use and kept. It
 * falls back to the key itself when the bundle or the key is missing.
 */
package ro.dalvetec.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The default messages manager: reads the English message bundle from the class path
 * (<code>ro/dalvetec/i18n/messages.properties</code>). A key the bundle lacks is shown as is.
 */
public class I18nManagerImpl extends I18nManager {
  /**
   * The base name of the message bundle.
   */
  public static final String BUNDLE_NAME = "ro.dalvetec.i18n.messages";

  /**
   * The loaded bundle, <code>null</code> until loaded or when it cannot be found.
   */
  private ResourceBundle bundle;

  /**
   * <code>true</code> after the bundle was looked for.
   */
  private boolean initialized;

  /**
   * The locale of the messages.
   */
  private Locale locale = Locale.ENGLISH;

  /**
   * Loads the message bundle. Called once at startup; {@link #getString(String)} loads it on
   * first use if this was not called.
   */
  public synchronized void initialize() {
    try {
      // Uses this class's loader, so the bundle must be on its class path; calling again repeats
      // the lookup.
      bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale, I18nManagerImpl.class.getClassLoader());
    } catch (MissingResourceException e) {
      bundle = null;
    }
    initialized = true;
  }

  /**
   * @see ro.dalvetec.i18n.Translator#getString(java.lang.String)
   */
  @Override
  public String getString(String key) {
    if (key == null) {
      // A null key yields an empty string rather than an exception.
      return "";
    }
    ResourceBundle b;
    // Only the first-use load and the read of the bundle field are locked; the key lookup runs on
    // the local copy outside the lock.
    synchronized (this) {
      if (!initialized) {
        initialize();
      }
      b = bundle;
    }
    if (b != null) {
      try {
        return b.getString(key);
      } catch (MissingResourceException e) {
        // Shown as the key.
      }
    }
    return key;
  }

  /**
   * @see ro.dalvetec.i18n.I18nManager#getLocale()
   */
  @Override
  public Locale getLocale() {
    return locale;
  }
}
