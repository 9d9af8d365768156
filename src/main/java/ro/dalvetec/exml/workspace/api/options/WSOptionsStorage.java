package ro.dalvetec.exml.workspace.api.options;

/**
 * The storage plugins keep their options in, kept with the application options.
 */
public interface WSOptionsStorage {

  /**
   * @param listener Notified when its option changes.
   */
  void addOptionListener(WSOptionListener listener);

  /**
   * @param listener A listener added before.
   */
  void removeOptionListener(WSOptionListener listener);

  /**
   * @param key The option key.
   * @param defaultValue The value when the option is not set.
   * @return The option value.
   */
  String getOption(String key, String defaultValue);

  /**
   * @param key The option key.
   * @param value The value, null to remove the option.
   */
  void setOption(String key, String value);

  /**
   * @param key The option key.
   * @param defaultValue The value when the option is not set.
   * @return The option value.
   */
  String[] getStringArrayOption(String key, String[] defaultValue);

  /**
   * @param key The option key.
   * @param value The value.
   */
  void setStringArrayOption(String key, String[] value);

  /**
   * @param key The option key.
   * @param defaultValue The value when the option is not set.
   * @return The option value, kept encrypted.
   */
  String getSecretOption(String key, String defaultValue);

  /**
   * @param key The option key.
   * @param value The value, kept encrypted.
   */
  void setSecretOption(String key, String value);

  /**
   * @param key The option key.
   * @param value The object.
   */
  void setPersistentObjectOption(String key, ExternalPersistentObject value);

  /**
   * @param key The option key.
   * @param defaultValue The object when the option is not set.
   * @return The object.
   */
  ExternalPersistentObject getPersistentObjectOption(String key, ExternalPersistentObject defaultValue);
}
