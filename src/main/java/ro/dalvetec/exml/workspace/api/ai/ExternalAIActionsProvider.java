package ro.dalvetec.exml.workspace.api.ai;

import java.net.URL;
import java.util.List;

/**
 * Gives the AI add-on the definitions of AI actions found outside of it (in the frameworks).
 */
public interface ExternalAIActionsProvider {

  /**
   * @return The locations of the files that define AI actions.
   */
  List<URL> getExternalAIActionsDefinitionLocations();

  /**
   * @return The ids of the actions not to offer.
   */
  List<String> getActionIDsToExclude();
}
