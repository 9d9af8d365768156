package ro.dalvetec.exml.plugin.option;

import javax.swing.JComponent;

import ro.dalvetec.exml.plugin.PluginExtension;

/**
 * A preferences page contributed by a plugin.
 */
public interface OptionPagePluginExtension extends PluginExtension {
  /**
   * @return The key of the page.
   */
  String getKey();

  /**
   * @return The title of the page.
   */
  String getTitle();

  /**
   * Creates the component of the page, filled from the options.
   *
   * @return The component.
   */
  JComponent init();

  /**
   * Writes the values of the page to the options.
   */
  void apply();

  /**
   * Shows the default values in the page.
   */
  void restoreDefaults();
}
