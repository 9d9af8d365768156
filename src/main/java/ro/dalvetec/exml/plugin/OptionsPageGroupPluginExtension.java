package ro.dalvetec.exml.plugin;

import java.util.List;

/**
 * A group of preferences pages contributed by a plugin.
 */
public interface OptionsPageGroupPluginExtension extends PluginExtension {
  /**
   * @return The page extensions of the group.
   */
  List<PluginExtension> getOptionPageExtensions();
}
