package ro.dalvetec.exml.workspace.api.editor.validation;

/**
 * A quick fix a plugin contributes for a validation problem.
 */
public interface ValidationProblemQuickFix {

  /**
   * @return The name shown for the fix, <code>null</code> makes the fix unusable.
   */
  String getName();

  /**
   * @return The description, <code>null</code> if none.
   */
  String getDescription();

  /**
   * @return The path of the icon, <code>null</code> for the generic quick fix icon.
   */
  String getIconPath();

  /**
   * Applies the fix.
   */
  void performFix();
}
