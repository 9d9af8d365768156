/*
 * Keeps one shared instance whose save writes the global options to the options file at once,
 * through dumpConfigurationNow.
 */
package ro.dalvetec.exml.options;

/**
 * Saves the options of a standalone tool window (the comparison windows) when it closes.
 */
public final class PreferencesStore {

  private static final PreferencesStore instance = new PreferencesStore();

  private PreferencesStore() {
  }

  /**
   * @return The single instance.
   */
  public static PreferencesStore getInstance() {
    return instance;
  }

  /**
   * Writes the options to the options file.
   */
  public void save() {
    Options.getInstance().dumpConfigurationNow();
  }
}
