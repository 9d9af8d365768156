/*
 * An action that keeps its tag twice, as the TAG value and as the action command, plus a category
 * and small and large icons, all in the action's key-value table. Performing it runs
 * actionPerformed, then exe, then execute, so a subclass overrides exe or execute to do the work.
 */
package ro.dalvetec.ui.application.action;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * An action identified by a tag (its message key), that runs {@link #exe(ActionEvent)} when
 * performed.
 */
public class ActionItem2 extends ActionItem {

  /**
   * Property holding the action tag.
   */
  public static final String TAG = "ActionTag";

  /**
   * Property holding the action category.
   */
  public static final String CATEGORY = "ActionCategory";

  /**
   * The messages, for the texts the actions show.
   */
  protected static final Translator actionMessages = I18nManager.getTranslator();

  /**
   * Creates the action.
   *
   * @param name The name shown in menus and buttons.
   * @param smallIcon The small icon, may be <code>null</code>.
   * @param tag The tag identifying the action, usually its message key.
   */
  public ActionItem2(String name, Icon smallIcon, String tag) {
    super(name, smallIcon);
    putValue(TAG, tag);
    // Buttons and menu items built from the action take ACTION_COMMAND_KEY as their command, so
    // their events carry the tag through getActionCommand.
    putValue(ACTION_COMMAND_KEY, tag);
  }

  /**
   * Creates the action with a small and a large icon.
   *
   * @param name The name shown in menus and buttons.
   * @param smallIcon The small icon, may be <code>null</code>.
   * @param largeIcon The large icon, may be <code>null</code>.
   * @param tag The tag identifying the action, usually its message key.
   */
  public ActionItem2(String name, Icon smallIcon, Icon largeIcon, String tag) {
    this(name, smallIcon, tag);
    // Runs after the three-argument constructor has stored the name, the small icon and the tag.
    setLargeIcon(largeIcon);
  }

  /**
   * Runs {@link #exe(ActionEvent)}.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // BaseAction overrides this again so that it also runs its handlers after exe.
    exe(e);
  }

  /**
   * The work of the action. Does nothing by default.
   *
   * @param e The action event, may be <code>null</code>.
   */
  protected void exe(ActionEvent e) {
    // A subclass that overrides exe without calling super skips execute.
    execute(e);
  }

  /**
   * The work of the action, run by {@link #exe(ActionEvent)}. Does nothing by default.
   *
   * @param e The action event, may be <code>null</code>.
   */
  protected void execute(ActionEvent e) {
    // Subclasses do the work.
  }

  /**
   * @return The tag identifying the action.
   */
  public String getTag() {
    return (String) getValue(TAG);
  }

  /**
   * @return The category of the action, may be <code>null</code>.
   */
  public String getCategory() {
    // A String stored under CATEGORY, separate from the ActionCategory that CategorizedAction
    // returns.
    return (String) getValue(CATEGORY);
  }

  /**
   * @param category The category of the action.
   */
  public void setCategory(String category) {
    putValue(CATEGORY, category);
  }

  /**
   * @return The large icon, may be <code>null</code>.
   */
  public Icon getLargeIcon() {
    // Buttons built from the action prefer this icon to SMALL_ICON; menu items use SMALL_ICON
    // only.
    return (Icon) getValue(LARGE_ICON_KEY);
  }

  /**
   * @param icon The large icon.
   */
  public void setLargeIcon(Icon icon) {
    putValue(LARGE_ICON_KEY, icon);
  }

  /**
   * @return The small icon, may be <code>null</code>.
   */
  public Icon getIcon() {
    return (Icon) getValue(SMALL_ICON);
  }

  /**
   * @param icon The small icon.
   */
  public void setIcon(Icon icon) {
    // Replaces the small icon passed to the constructor.
    putValue(SMALL_ICON, icon);
  }
}
