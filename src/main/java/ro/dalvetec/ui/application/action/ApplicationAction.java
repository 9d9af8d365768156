/*
 * Builds a BaseAction from a message key. The name is the translation of nameKey and the tag is
 * nameKey itself; the action starts enabled with no handler and may run with nothing selected.
 * Every constructor leads to the six-argument one, which can add "..." to the translated name.
 */
package ro.dalvetec.ui.application.action;

import javax.swing.Icon;

import ro.dalvetec.i18n.Translator;

/**
 * An application action built from a message key and a category. An action that opens a
 * dialog shows "..." after its name.
 */
public class ApplicationAction extends BaseAction {

  /**
   * Creates an action without icons.
   *
   * @param translator The messages used for the name.
   * @param nameKey The message key of the name.
   * @param categoryKey The category.
   */
  public ApplicationAction(Translator translator, String nameKey, String categoryKey) {
    // Both icons default to null and opensDialog to false.
    this(translator, nameKey, null, null, categoryKey, false);
  }

  /**
   * Creates an action without icons.
   *
   * @param translator The messages used for the name.
   * @param nameKey The message key of the name.
   * @param categoryKey The category.
   * @param opensDialog <code>true</code> if the action opens a dialog: its name ends in "...".
   */
  public ApplicationAction(Translator translator, String nameKey, String categoryKey, boolean opensDialog) {
    this(translator, nameKey, null, null, categoryKey, opensDialog);
  }

  /**
   * Creates an action with icons.
   *
   * @param translator The messages used for the name.
   * @param nameKey The message key of the name.
   * @param largeIcon The large icon, may be <code>null</code>.
   * @param smallIcon The small icon, may be <code>null</code>.
   * @param categoryKey The category.
   */
  public ApplicationAction(Translator translator, String nameKey, Icon largeIcon, Icon smallIcon,
      String categoryKey) {
    // Here the large icon comes before the small one.
    this(translator, nameKey, largeIcon, smallIcon, categoryKey, false);
  }

  /**
   * Creates an action with icons.
   *
   * @param translator The messages used for the name.
   * @param nameKey The message key of the name.
   * @param largeIcon The large icon, may be <code>null</code>.
   * @param smallIcon The small icon, may be <code>null</code>.
   * @param categoryKey The category.
   * @param opensDialog <code>true</code> if the action opens a dialog: its name ends in "...".
   */
  public ApplicationAction(Translator translator, String nameKey, Icon largeIcon, Icon smallIcon,
      String categoryKey, boolean opensDialog) {
    // enabled is always true and the handler null; the seven-argument BaseAction constructor then
    // sets enabledWithoutSelection to true.
    super(translator, nameKey, largeIcon, smallIcon, categoryKey, true, null);
    if (opensDialog) {
      // The suffix goes on the translated name only, so the tag keeps the bare key; a name
      // "Export" is shown as "Export...".
      putValue(NAME, getName() + "...");
    }
  }
}
