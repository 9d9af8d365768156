package ro.dalvetec.exml.workspace.api.ai;

import java.util.List;

import ro.dalvetec.exml.plugin.ai.ExternalAIFunction;

/**
 * Gives the AI add-on the functions contributed by plugins.
 */
public interface ExternalAIFunctionsProvider {

  /**
   * @return The functions.
   */
  List<ExternalAIFunction> loadAIFunctions();
}
