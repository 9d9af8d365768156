package ro.dalvetec.ecss.extensions.api.editor;

/**
 * An action an extension adds to the Author page, for example to its content completion. Its
 * name and description are among its values ("action_name", "description").
 */
public interface IAuthorExtensionAction {

  /**
   * Runs the action at the caret.
   */
  void performAction();

  /**
   * Runs the action at an offset.
   *
   * @param offset The offset.
   */
  void performAction(int offset);

  /**
   * @param key A key ("action_name", "description"...).
   * @return The value, or null.
   */
  Object getValue(String key);
}
