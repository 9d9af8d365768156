/*
 * Checks that ExternalMCPConfigurationsLoader asks its supplier for plugin descriptors and takes
 * the extensions of type MCPServerConfigurations. It returns their configurations in the order the
 * extension gives them. It also checks that a null context reaches the extension as an empty map.
 */
package ro.dalvetec.exml.workspace.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.valtevik.positron.api.mcp.MCPServerConfig;

import ro.dalvetec.exml.plugin.PluginDescriptor;
import ro.dalvetec.exml.plugin.PluginDescriptor.PluginExtensionDescription;
import ro.dalvetec.exml.plugin.ai.MCPServerConfigurationsPluginExtension;

/**
 * The MCP server configurations that plugins contribute.
 */
class ExternalMCPConfigurationsLoaderTest {

  /**
   * The configurations of the "MCPServerConfigurations" extensions are collected; without a
   * context the extensions get an empty one.
   */
  @Test
  void collectsTheConfigurationsOfThePlugins() {
    // Two empty anonymous instances are distinct objects. The list comparison therefore proves
    // that the same instances come back, in order.
    MCPServerConfig one = new MCPServerConfig() { };
    MCPServerConfig two = new MCPServerConfig() { };
    // A one-element array lets the lambda record the parameters it was given, because a lambda can
    // only capture effectively final locals.
    Map<?, ?>[] seen = new Map<?, ?>[1];
    MCPServerConfigurationsPluginExtension extension = params -> {
      seen[0] = params;
      return Arrays.asList(one, two);
    };
    PluginDescriptor descriptor = new PluginDescriptor();
    PluginExtensionDescription description = new PluginExtensionDescription();
    // The type string must match exactly the one the loader filters on, or this extension is
    // skipped.
    description.type = "MCPServerConfigurations";
    description.setPluginExtension(extension);
    descriptor.getExtensions().add(description);

    List<MCPServerConfig> configs =
        new ExternalMCPConfigurationsLoader(() -> Collections.singletonList(descriptor)).loadMCPServerConfigs(null);
    assertEquals(Arrays.asList(one, two), configs);
    // isEmpty would throw on null, so this also proves the null context was replaced by a map.
    assertTrue(seen[0].isEmpty());
  }
}
