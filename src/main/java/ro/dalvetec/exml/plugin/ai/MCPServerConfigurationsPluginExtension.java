package ro.dalvetec.exml.plugin.ai;

import com.valtevik.positron.api.mcp.MCPServerConfig;

import java.util.List;
import java.util.Map;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.exml.plugin.PluginExtension;

/**
 * Plugin extension that allows plugins to provide external MCP server configurations.
 */
@API(type = APIType.EXTENDABLE, src = SourceType.PUBLIC)
public interface MCPServerConfigurationsPluginExtension extends PluginExtension {

	/**
	 * Obtains the list of external MCP server configurations provided by this plugin.
	 *
	 * @param extParams Additional parameters.
	 * @return The list of configurations
	 */
	List<MCPServerConfig> getExternalMCPServerConfigurations(Map<String, Object> extParams);

}
