/*
 * Wraps a plugin's option page extension as an options tree node, or stands for the group node of
 * a plugin's pages. Each hook the node receives, building components, saving and restoring
 * defaults, is passed on to the extension. A group has no extension, so it ignores all three
 * hooks.
 */
package ro.dalvetec.exml.options.f;

import java.awt.GridBagConstraints;

import javax.swing.JComponent;

import ro.dalvetec.exml.plugin.option.OptionPagePluginExtension;
import ro.dalvetec.options.OptionsTreeNode;

/**
 * A preferences page of a plugin, or the group of the pages of a plugin.
 */
public class PluginOptionPage extends OptionsTreeNode {

  /**
   * The page of the plugin, <code>null</code> for a group.
   */
  private final OptionPagePluginExtension extension;

  /**
   * Creates the group of the pages of a plugin.
   *
   * @param name The plugin name.
   * @param key The plugin id.
   */
  public PluginOptionPage(String name, String key) {
    super(name, key);
    this.extension = null;
    // Marks the node as a group; the null extension makes every hook below do nothing.
    setGroup();
  }

  /**
   * Creates the page of a plugin extension.
   *
   * @param extension The extension.
   */
  public PluginOptionPage(OptionPagePluginExtension extension) {
    // The title and key come from the extension, so a null extension fails here with a
    // NullPointerException.
    super(extension.getTitle(), extension.getKey());
    this.extension = extension;
  }

  @Override
  protected void initComponents() {
    if (extension != null) {
      JComponent component = extension.init();
      // The extension may return no component; the page then stays empty instead of failing.
      if (component != null) {
        addComponent(component, GridBagConstraints.REMAINDER, GridBagConstraints.BOTH, 0, 0);
      }
    }
  }

  @Override
  protected void savePreferences() {
    if (extension != null) {
      extension.apply();
    }
  }

  @Override
  public void restoreDefaultOptions() {
    if (extension != null) {
      extension.restoreDefaults();
    }
  }
}
