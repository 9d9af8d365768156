package ro.dalvetec.exml.options;

/**
 * The serialization setups of persistent objects.
 */
public final class SerializationConfig {

  /**
   * The default setup: every option and field is written.
   */
  public static final OptionSerialization DEFAULT = OptionSerialization.DEFAULT_CONFIG;

  /**
   * No instances.
   */
  private SerializationConfig() {
  }
}
