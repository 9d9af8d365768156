package ro.dalvetec.options;

/**
 * Gives default values for some options, in place of the built-in defaults (for example the
 * defaults of a color theme).
 */
public interface AlternateDefaultOptionsProvider {
  /**
   * @param key An option key.
   * @return <code>true</code> if this provider has a default for the option.
   */
  boolean supportsOption(String key);
}
