package ro.dalvetec.exml.workspace.api.ai;

/**
 * The AI assistant: runs its actions and shows the answers in its chat.
 */
public interface AIAccess {

  /**
   * @return <code>true</code> while a request is being answered.
   */
  boolean isRequestBeingProcessed();

  /**
   * @param chatMode The ID of the chat mode to switch to.
   */
  void setChatMode(String chatMode);

  /**
   * Runs an AI action and shows its answer in the chat.
   *
   * @param actionId The action ID.
   * @param content The content the action works on.
   * @param userPrompt What the user asked.
   */
  void invokeAIActionAndShowInChat(String actionId, String content, String userPrompt);
}
