package ro.dalvetec.template;

/**
 * A template built into the application (not read from a folder).
 */
public interface BuiltinEditorTemplate {

  /**
   * @return The description shown for the template.
   */
  String getDescription();
}
