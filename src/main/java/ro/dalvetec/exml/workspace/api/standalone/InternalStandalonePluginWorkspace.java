package ro.dalvetec.exml.workspace.api.standalone;

import ro.dalvetec.exml.workspace.api.ai.AIAccessProvider;

/**
 * The standalone workspace with the parts only the application's own plugins use.
 */
public interface InternalStandalonePluginWorkspace extends StandalonePluginWorkspace {

  /**
   * @return Access to the AI assistant, or null when it is not installed.
   */
  AIAccessProvider getAIAccessProvider();
}
