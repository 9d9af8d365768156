/*
 * Gives one shared entry point that writes the application options, and with them any modified
 * framework files, through Options.dumpConfigurationNow.
 */
package ro.dalvetec.exml.options;

/**
 * Saves the options of a standalone tool window (the comparison windows) when it closes.
 */
public final class OptionsStore {

  private static final OptionsStore instance = new OptionsStore();

  private OptionsStore() {
  }

  /**
   * @return The single instance.
   */
  public static OptionsStore getInstance() {
    return instance;
  }

  /**
   * Writes the options to the options file.
   */
  public void save() {
    // If the options were never requested before, getInstance loads them first, so the file read
    // is written back along with any changes.
    Options.getInstance().dumpConfigurationNow();
  }
}
