package ro.dalvetec.exml.workspace.api.ai;

import java.util.List;
import java.util.Map;

import com.valtevik.positron.api.mcp.MCPServerConfig;

/**
 * Gives the AI add-on the MCP server configurations contributed by plugins.
 */
public interface ExternalMCPConfigurationsProvider {

  /**
   * @param context Parameters of the request, may be <code>null</code>.
   *
   * @return The configurations.
   */
  List<MCPServerConfig> loadMCPServerConfigs(Map<String, Object> context);
}
