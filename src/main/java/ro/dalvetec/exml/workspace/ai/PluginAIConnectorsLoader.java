/*
 * Collects the AI connectors that plugins contribute. For each plugin descriptor from the plugin
 * manager, it reads the extensions registered as "AIConnectors" and keeps only the
 * AIConnectorsPluginExtension instances. It then appends the connectors they return. A new list is
 * built on every call, ordered by plugin and then by extension.
 */
package ro.dalvetec.exml.workspace.ai;

import com.valtevik.positron.api.connector.AIConnector;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.exml.plugin.PluginDescriptor;
import ro.dalvetec.exml.plugin.PluginDescriptor.PluginExtensionDescription;
import ro.dalvetec.exml.plugin.PluginExtension;
import ro.dalvetec.exml.plugin.PluginManager;
import ro.dalvetec.exml.plugin.ai.AIConnectorsPluginExtension;
import ro.dalvetec.exml.workspace.api.ai.ExternalAIConnectorsProvider;

/**
 * External AI connectors loader.
 */
public class PluginAIConnectorsLoader implements ExternalAIConnectorsProvider {

  /**
   * @see ro.dalvetec.exml.workspace.api.ai.ExternalAIConnectorsProvider#loadAIConnectors()
   */
  @Override
  public List<AIConnector> loadAIConnectors() {
    List<AIConnector> toReturn = new ArrayList<>();
    List<PluginDescriptor> pluginDescriptors = PluginManager.getInstance().getPluginDescriptors();
    for (PluginDescriptor pluginDescriptor : pluginDescriptors) {
      List<PluginExtensionDescription> extensions = pluginDescriptor.getExtensions("AIConnectors");
      if (extensions != null) {
        for (PluginExtensionDescription pluginExtDescr : extensions) {
          PluginExtension pluginExt = pluginExtDescr.getPluginExtension();
          // Extensions of any other type registered under this ID are skipped silently.
          if (pluginExt instanceof AIConnectorsPluginExtension) {
            AIConnectorsPluginExtension cplugExt = (AIConnectorsPluginExtension) pluginExt;
            List<AIConnector> extConnectors = cplugExt.getExternalAIConnectors();
            if (extConnectors != null && !extConnectors.isEmpty()) {
              // Connectors are appended as returned, so a connector supplied by two extensions
              // appears twice.
              toReturn.addAll(extConnectors);
            }
          }
        }
      }
    }
    return toReturn;
  }

}
