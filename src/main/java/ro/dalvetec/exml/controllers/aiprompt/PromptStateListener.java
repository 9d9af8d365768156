package ro.dalvetec.exml.controllers.aiprompt;

/**
 * Listener for prompt state changes (info vs prompt).
 */
public interface PromptStateListener {
  /**
   * Show info in place of prompt.
   *
   * @param info Info to display.
   */
  void showInfo(String info);

  /**
   * Switch back to prompt controls.
   */
  void showPrompt();
}
