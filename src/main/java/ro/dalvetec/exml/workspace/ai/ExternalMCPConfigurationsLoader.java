/*
 * Gathers MCP server configurations that plugins contribute. For each plugin descriptor from the
 * supplier, it takes the extensions registered as "MCPServerConfigurations" and asks each
 * MCPServerConfigurationsPluginExtension among them for its configurations. All the results are
 * concatenated into one list. The descriptor source is fixed at construction, and the plugin
 * manager is the default source.
 */
package ro.dalvetec.exml.workspace.ai;

import com.valtevik.positron.api.mcp.MCPServerConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import ro.dalvetec.exml.plugin.PluginDescriptor;
import ro.dalvetec.exml.plugin.PluginDescriptor.PluginExtensionDescription;
import ro.dalvetec.exml.plugin.PluginExtension;
import ro.dalvetec.exml.plugin.PluginManager;
import ro.dalvetec.exml.plugin.ai.MCPServerConfigurationsPluginExtension;
import ro.dalvetec.exml.workspace.api.ai.ExternalMCPConfigurationsProvider;

/**
 * External MCP configurations loader.
 */
public class ExternalMCPConfigurationsLoader implements ExternalMCPConfigurationsProvider {

  /**
   * Supplier of the plugin descriptors to query.
   */
  private final Supplier<List<PluginDescriptor>> pluginDescriptorsSupplier;

  /**
   * Constructor.
   */
  public ExternalMCPConfigurationsLoader() {
    // The lambda defers the plugin manager lookup, so descriptors are read afresh on every load
    // call rather than once at construction.
    this(() -> PluginManager.getInstance().getPluginDescriptors());
  }

  /**
   * Constructor with an injectable plugin descriptor source.
   * 
   * @param pluginDescriptorsSupplier Supplier returning the plugin descriptors to query.
   */
  ExternalMCPConfigurationsLoader(Supplier<List<PluginDescriptor>> pluginDescriptorsSupplier) {
    // Package-private so code in this package can supply its own descriptor list instead of the
    // plugin manager's. The supplier must not return null, because the load loop iterates its
    // result directly.
    this.pluginDescriptorsSupplier = pluginDescriptorsSupplier;
  }

  /**
   * @see ro.dalvetec.exml.workspace.api.ai.ExternalMCPConfigurationsProvider#loadMCPServerConfigs(java.util.Map)
   */
  @Override
  public List<MCPServerConfig> loadMCPServerConfigs(Map<String, Object> context) {
    // A null or empty context becomes a shared empty map. Otherwise a copy is wrapped read-only,
    // so extensions cannot change the caller's map and later changes by the caller do not reach
    // them.
    Map<String, Object> effectiveContext = context == null || context.isEmpty()
        ? Collections.emptyMap()
        : Collections.unmodifiableMap(new HashMap<>(context));
    List<MCPServerConfig> toReturn = new ArrayList<>();
    for (PluginDescriptor pluginDescriptor : pluginDescriptorsSupplier.get()) {
      List<PluginExtensionDescription> extensions = pluginDescriptor.getExtensions("MCPServerConfigurations");
      if (extensions != null) {
        for (PluginExtensionDescription pluginExtDescr : extensions) {
          PluginExtension pluginExt = pluginExtDescr.getPluginExtension();
          if (pluginExt instanceof MCPServerConfigurationsPluginExtension) {
            MCPServerConfigurationsPluginExtension cplugExt = (MCPServerConfigurationsPluginExtension) pluginExt;
            // Every matching extension receives the same read-only context instance.
            List<MCPServerConfig> externalMCPServerConfigurations = cplugExt.getExternalMCPServerConfigurations(effectiveContext);
            if (externalMCPServerConfigurations != null && !externalMCPServerConfigurations.isEmpty()) {
              // Results keep plugin order, then extension order, and duplicates returned by
              // different extensions are not filtered.
              toReturn.addAll(externalMCPServerConfigurations);
            }
          }
        }
      }
    }
    return toReturn;
  }

}
