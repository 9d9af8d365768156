package ro.dalvetec.exml.plugin.ai;

import java.util.List;

import com.valtevik.positron.api.connector.AIConnector;

import ro.dalvetec.exml.plugin.PluginExtension;

/**
 * A plugin extension ("AIConnectors") that gives connectors to AI services.
 */
public interface AIConnectorsPluginExtension extends PluginExtension {

  /**
   * @return The connectors, may be <code>null</code>.
   */
  List<AIConnector> getExternalAIConnectors();
}
