/*
 * Wraps a named options map so that its entries can serve as defaults. OptionsMap.getValue asks
 * supportsOption for a key, then reads the value with getOption. Only the entries of the wrapped
 * map's objects map count, not what that map's own getters would fall back to.
 */
package ro.dalvetec.options;

/**
 * Options read from an options map under an identifier (for example the defaults of a color
 * theme). Set as an alternate defaults provider, it gives its values for the keys it has.
 */
public class DefaultableOptionsProvider implements AlternateDefaultOptionsProvider {
  /**
   * The identifier.
   */
  private final String key;
  /**
   * The map the options are read from.
   */
  private final NotifyableMap optionMap;

  /**
   * Constructor.
   *
   * @param key       The identifier of the provider.
   * @param optionMap The options map to read from.
   */
  public DefaultableOptionsProvider(String key, NotifyableMap optionMap) {
    this.key = key;
    this.optionMap = optionMap;
  }

  /**
   * @return The identifier of the provider.
   */
  public String getKey() {
    return key;
  }

  /**
   * @return The options map read.
   */
  public NotifyableMap getOptionMap() {
    return optionMap;
  }

  /**
   * @see ro.dalvetec.options.AlternateDefaultOptionsProvider#supportsOption(java.lang.String)
   */
  @Override
  public boolean supportsOption(String optionKey) {
    // A key present with a null value still counts as supported, and it then yields null.
    return optionMap.getObjectsMap().containsKey(optionKey);
  }

  /**
   * @param optionKey The option key.
   * @param type      The expected type of the value.
   * @return The value of the option when it has the type, else <code>null</code>.
   */
  @SuppressWarnings("unchecked")
  public <T> T getOption(String optionKey, Class<T> type) {
    Object value = optionMap.getObjectsMap().get(optionKey);
    // isInstance is false for null, so a missing key and a value of another type both give null.
    // OptionsMap passes Object.class, so it takes any non-null value.
    return type.isInstance(value) ? (T) value : null;
  }
}
