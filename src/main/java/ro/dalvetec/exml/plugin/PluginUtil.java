/*
 * Looks up loaded plugins by ID through the PluginManager singleton, which reads the plugins on
 * first use.
 */
package ro.dalvetec.exml.plugin;

/**
 * Finds the plugins the application loaded.
 */
public final class PluginUtil {

  private PluginUtil() {
  }

  /**
   * @param ids Plugin ids, in order of preference.
   *
   * @return The descriptor of the first loaded plugin with one of the ids, or <code>null</code>.
   */
  public static PluginDescriptor getPluginDescriptor(String... ids) {
    Plugin plugin = getPlugin(ids);
    return plugin != null ? plugin.getDescriptor() : null;
  }

  /**
   * @param ids Plugin ids, in order of preference.
   *
   * @return The first loaded plugin with one of the ids, or <code>null</code>.
   */
  public static Plugin getPlugin(String... ids) {
    // The ID order decides, not the load order: with ids "a", "b" and both loaded, a is returned
    // even if b loaded first. Plugins disabled in plugin.xml are found too.
    for (String id : ids) {
      for (Plugin plugin : PluginManager.getInstance().getPlugins()) {
        if (plugin.getDescriptor() != null && id.equals(plugin.getDescriptor().getID())) {
          return plugin;
        }
      }
    }
    return null;
  }
}
