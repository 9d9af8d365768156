package ro.dalvetec.exml.workspace.api.ai;

/**
 * Gives access to the AI assistant when it is installed.
 */
public interface AIAccessProvider {

  /**
   * @return <code>true</code> when the AI assistant can be used.
   */
  boolean isAIAccessAvailable();

  /**
   * @return Access to the AI assistant.
   */
  AIAccess getAIAccess();
}
