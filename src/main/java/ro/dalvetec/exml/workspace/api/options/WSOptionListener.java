/*
 * Base class for a listener bound to one option key, which is fixed when it is built. Subclasses
 * implement optionValueChanged, which receives the key and the new value.
 */
package ro.dalvetec.exml.workspace.api.options;

/**
 * Notified when an option of a plugin's option storage changes.
 */
public abstract class WSOptionListener {

  private final String optionKey;

  /**
   * @param optionKey The key of the option listened to.
   */
  public WSOptionListener(String optionKey) {
    this.optionKey = optionKey;
  }

  /**
   * @return The key of the option listened to.
   */
  public String getOptionKey() {
    return optionKey;
  }

  /**
   * @param key The option key.
   * @param newValue The new value.
   */
  public abstract void optionValueChanged(String key, String newValue);
}
