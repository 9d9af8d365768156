/*
 * Extends the framework-based AI action discovery with plugins. Each list the parent builds from
 * the frameworks folders is extended with the AI action folders found directly inside every
 * plugin's base directory.
 */
package ro.dalvetec.exml.workspace.ai;

import java.net.URL;
import java.util.List;

import ro.dalvetec.exml.plugin.PluginDescriptor;
import ro.dalvetec.exml.plugin.PluginManager;

/**
 * Looks for actions definitions in AI action folders included in plugin folders.
 */
public class PluginAIActionsProvider extends AIActionsDefinitionsProvider {

  @Override
  public List<URL> getExternalAIActionsDefinitionLocations() {
    List<URL> definitionLocations = super.getExternalAIActionsDefinitionLocations();
    
    // Plugins can contain AI definitions inside the AI actions directories
    List<PluginDescriptor> pluginDescriptors = PluginManager.getInstance().getPluginDescriptors();
    for (PluginDescriptor pluginDescriptor : pluginDescriptors) {
      // Only the plugin base directory itself is checked for AI action folders, not its
      // sub-folders. URLs already in the list are skipped, because the same list is passed down.
      collectFromAIDirs(definitionLocations, null, pluginDescriptor.getBaseDir());
    }
    
    return definitionLocations;
  }

  @Override
  public List<String> getActionIDsToExclude() {
    List<String> idsToExclude = super.getActionIDsToExclude();
    List<PluginDescriptor> pluginDescriptors = PluginManager.getInstance().getPluginDescriptors();
    for (PluginDescriptor pluginDescriptor : pluginDescriptors) {
      // Passing null for the definitions list makes the walk collect only exclusion IDs, and IDs
      // already present are not added again.
      collectFromAIDirs(null, idsToExclude, pluginDescriptor.getBaseDir());
    }
    return idsToExclude;
  }
}
