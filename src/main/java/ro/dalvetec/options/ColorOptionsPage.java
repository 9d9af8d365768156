package ro.dalvetec.options;

/**
 * An option page showing color options, which shows them again when the colors change (for
 * example when a theme is applied).
 */
public interface ColorOptionsPage {
  /**
   * Shows the current color options.
   */
  void applyColors();
}
