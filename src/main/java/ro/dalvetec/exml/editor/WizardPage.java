package ro.dalvetec.exml.editor;

/**
 * A page of a wizard or dialog that chooses something, and what owns it: told when the choice
 * changes and when the user confirms it.
 */
public interface WizardPage {

  /**
   * @param visible <code>true</code> when there is a choice to show (a template is selected).
   */
  void onShow(boolean visible);

  /**
   * The user confirmed the choice (double-click or Enter on it).
   */
  void finish();
}
