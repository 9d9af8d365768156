package ro.dalvetec.exml;

import ro.dalvetec.exml.editor.EditorTemplate;

/**
 * Decides which components (views, toolbars, editor pages, options, content types, templates)
 * the running distribution offers. The frame descriptor that starts the program supplies it.
 */
public interface ComponentsValidator {
  /**
   * @param key The key of a view, toolbar or other component.
   * @return <code>true</code> if the component is offered.
   */
  boolean validateComponent(String key);

  /**
   * @param category The category of the action (for example the editor mode).
   * @param actionKey The action key.
   * @return <code>true</code> if the action with a shortcut is offered.
   */
  boolean validateAccelAction(String category, String actionKey);

  /**
   * @param optionKey The option key.
   * @return <code>true</code> if the option is shown.
   */
  boolean validateOption(String optionKey);

  /**
   * @param optionPaneKey The key of an option page.
   * @return <code>true</code> if the option page is shown.
   */
  boolean validateOptionPane(String optionPaneKey);

  /**
   * @param contentType The content type of a document.
   * @return <code>true</code> if documents of this type can be edited.
   */
  boolean validateContentType(String contentType);

  /**
   * @param editorPage The editor page name (Text, Grid, Author...).
   * @return <code>true</code> if the editor page is offered.
   */
  boolean validateEditorPage(String editorPage);

  /**
   * @param template The template of a new document.
   * @return <code>true</code> if the template is offered in the New dialog.
   */
  boolean validateNewEditorTemplate(EditorTemplate template);
}
