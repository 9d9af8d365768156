package ro.dalvetec.util.editorvars;

/**
 * Expands the editor variables (<code>${...}</code>) in a text, in a given context.
 */
public interface EditorVariables2 {

  /**
   * Expands the editor variables of a text.
   *
   * @param text The text holding variables.
   *
   * @return The expanded text.
   */
  String expand(String text);
}
