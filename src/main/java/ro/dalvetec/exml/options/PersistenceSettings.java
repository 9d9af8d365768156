/*
 * Holds the single setup, DEFAULT_SETTINGS, for the XML form of persistent objects; the private
 * constructor prevents any other instance.
 */
package ro.dalvetec.exml.options;

/**
 * The setup of the XML form of single persistent objects (actions saved in their own files).
 */
public final class PersistenceSettings {

  /**
   * The setup used for the files of the application.
   */
  public static final PersistenceSettings DEFAULT_SETTINGS = new PersistenceSettings();

  private PersistenceSettings() {
  }
}
