package ro.dalvetec.exml.workspace.api.editor.page.text.actions;

import java.util.Map;

/**
 * Gives plugins the actions of a text page.
 */
public interface TextActionsProvider {

  /**
   * @return The actions of the page, by id.
   */
  Map<String, Object> getTextActions();
}
