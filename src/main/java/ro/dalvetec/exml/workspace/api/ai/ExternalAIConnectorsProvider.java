package ro.dalvetec.exml.workspace.api.ai;

import java.util.List;

import com.valtevik.positron.api.connector.AIConnector;

/**
 * Gives the AI add-on the connectors contributed by plugins.
 */
public interface ExternalAIConnectorsProvider {

  /**
   * @return The connectors.
   */
  List<AIConnector> loadAIConnectors();
}
