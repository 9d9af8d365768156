/*
 * Static entry point whose only action is to obtain the PluginManager singleton.
 */
package ro.dalvetec.ecss.webapp.plugin;

import ro.dalvetec.exml.plugin.PluginManager;

/**
 * Loads the plugins of the web application once their folders are set.
 */
public class WebappPluginsLoader {
  /**
   * Utility class.
   */
  private WebappPluginsLoader() {
  }

  /**
   * Loads the plugins from the current plugin folders, so their extensions are ready before the
   * first editing session.
   */
  public static void reload() {
    // The returned instance is not kept.
    PluginManager.getInstance();
  }
}
