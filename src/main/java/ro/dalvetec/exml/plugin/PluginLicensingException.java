/*
 * Unchecked, so a Consumer license checker can throw it; PluginManager then logs it and skips that
 * plugin.
 */
package ro.dalvetec.exml.plugin;

/**
 * The current license does not cover what a plugin offers.
 */
public class PluginLicensingException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  /**
   * @param message The message.
   */
  public PluginLicensingException(String message) {
    super(message);
  }
}
