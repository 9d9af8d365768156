package ro.dalvetec.exml.controllers.aiprompt;

/**
 * A component where the user writes a prompt for the AI.
 */
public interface PromptInput {

  /**
   * @return The prompt written.
   */
  String getText();

  /**
   * Empties the prompt.
   */
  void clear();
}
