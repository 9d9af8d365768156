/*
 * Adds a list of handlers and a selection rule to ActionItem2. The constructors translate the name
 * key through the given messages or the application ones and use the key itself as the tag.
 * actionPerformed runs exe first and then each handler in the order added. Handlers can be added,
 * removed or replaced at any time, even from a running handler.
 */
package ro.dalvetec.ui.application.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

/**
 * An application action whose name comes from a message key. When performed it runs
 * {@link #exe(ActionEvent)} and then the handlers set or added on it.
 */
public class BaseAction extends ActionItem2 {

  /** The messages of the application. */
  protected static final Translator messages = I18nManager.getTranslator();
  /** The messages, under the name some actions use. */
  protected static final Translator translator = messages;
  /** The messages, under the name some actions use. */
  protected static final Translator bundle = messages;
  /** The messages, under the name some actions use. */
  protected static final Translator resources = messages;

  /**
   * The handlers run after {@link #exe(ActionEvent)}.
   */
  private final List<ActionListener> handlers = new CopyOnWriteArrayList<>();

  /**
   * <code>true</code> if the action may run when nothing is selected.
   */
  private final boolean enabledWithoutSelection;

  /**
   * Creates an action with a name already translated.
   *
   * @param name The name.
   * @param smallIcon The small icon, may be <code>null</code>.
   * @param tag The tag of the action.
   */
  public BaseAction(String name, Icon smallIcon, String tag) {
    super(name, smallIcon, tag);
    // A ready-made name means no category, no large icon, no handler and the default enabled
    // state, and the action may run with nothing selected.
    this.enabledWithoutSelection = true;
  }

  /**
   * Creates an action whose name is the translation of a message key.
   *
   * @param translator The messages used for the name.
   * @param nameKey The message key of the name; it is also the action tag.
   * @param largeIcon The large (toolbar) icon, may be <code>null</code>.
   * @param smallIcon The small (menu) icon, may be <code>null</code>.
   * @param categoryKey The category of the action.
   * @param enabled The initial enabled state.
   * @param handler A handler run when the action is performed, may be <code>null</code>.
   */
  public BaseAction(Translator translator, String nameKey, Icon largeIcon, Icon smallIcon,
      String categoryKey, boolean enabled, ActionListener handler) {
    // Delegates with enabledWithoutSelection set to true.
    this(translator, nameKey, largeIcon, smallIcon, categoryKey, enabled, handler, true);
  }

  /**
   * Creates an action whose name is the translation of a message key.
   *
   * @param translator The messages used for the name.
   * @param nameKey The message key of the name; it is also the action tag.
   * @param largeIcon The large (toolbar) icon, may be <code>null</code>.
   * @param smallIcon The small (menu) icon, may be <code>null</code>.
   * @param categoryKey The category of the action.
   * @param enabled The initial enabled state.
   * @param handler A handler run when the action is performed, may be <code>null</code>.
   * @param enabledWithoutSelection <code>true</code> if the action may run when nothing is selected.
   */
  public BaseAction(Translator translator, String nameKey, Icon largeIcon, Icon smallIcon,
      String categoryKey, boolean enabled, ActionListener handler, boolean enabledWithoutSelection) {
    // translate is called before this object is built, which is why it is static. The name key
    // also becomes the tag and the action command.
    super(translate(translator, nameKey), smallIcon, nameKey);
    setLargeIcon(largeIcon);
    setCategory(categoryKey);
    setEnabled(enabled);
    if (handler != null) {
      // The handler list already exists here, because field initializers run right after the
      // superclass constructor returns.
      handlers.add(handler);
    }
    this.enabledWithoutSelection = enabledWithoutSelection;
  }

  /**
   * Translates a key.
   *
   * @param translator The messages, <code>null</code> for the application messages.
   * @param key The key.
   * @return The translation.
   */
  static String translate(Translator translator, String key) {
    // A null key gives a null name. A null translator falls back to the application messages, so
    // translate(null, "k") returns messages.getString("k").
    if (key == null) {
      return null;
    }
    return (translator != null ? translator : messages).getString(key);
  }

  /**
   * Runs {@link #exe(ActionEvent)}, then the handlers.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // If exe throws, the exception propagates and no handler runs.
    exe(e);
    // The copy-on-write list is iterated over a snapshot, so a handler that adds or removes
    // handlers does not disturb this loop; the change takes effect on the next run. A handler
    // added twice runs twice.
    for (ActionListener handler : handlers) {
      handler.actionPerformed(e);
    }
  }

  /**
   * Adds a handler run when the action is performed.
   *
   * @param listener The handler.
   */
  public void addActionListener(ActionListener listener) {
    handlers.add(listener);
  }

  /**
   * Removes a handler.
   *
   * @param listener The handler.
   */
  public void removeActionListener(ActionListener listener) {
    // Removes one occurrence only; a handler that was never added is ignored.
    handlers.remove(listener);
  }

  /**
   * Replaces the handlers with the given one.
   *
   * @param listener The handler.
   */
  public void setActionListener(ActionListener listener) {
    // A null listener only clears the list, which also drops a handler passed to the constructor.
    handlers.clear();
    if (listener != null) {
      handlers.add(listener);
    }
  }

  /**
   * Replaces the handlers with the given one.
   *
   * @param handler The handler.
   */
  public void setActionHandler(ActionListener handler) {
    setActionListener(handler);
  }

  /**
   * @return <code>true</code> if the action may run when nothing is selected.
   */
  public boolean isEnabledWithoutSelection() {
    // Fixed at construction; this class never changes the enabled state because of it.
    return enabledWithoutSelection;
  }

  /**
   * Adds a menu item for this action at the end of a menu.
   *
   * @param menu The menu.
   * @return The item added.
   */
  public JMenuItem addToMenu(JMenu menu) {
    // JMenu.add(Action) builds a new item bound to this action, so later changes to the name,
    // icons, enabled state and tooltip show in it. Each call adds another item.
    return menu.add(this);
  }

  /**
   * Adds a menu item for this action at the end of a menu, with a mnemonic.
   *
   * @param menu The menu.
   * @param mnemonic The mnemonic key code (a <code>KeyEvent.VK_</code> constant).
   * @return The item added.
   */
  public JMenuItem addToMenu(JMenu menu, int mnemonic) {
    JMenuItem item = menu.add(this);
    // The mnemonic is set on this item, not on the action, so other items built from the action do
    // not get it.
    item.setMnemonic(mnemonic);
    return item;
  }

  /**
   * Adds a menu item for this action at the end of a popup menu.
   *
   * @param menu The popup menu.
   * @return The item added.
   */
  public JMenuItem addToMenu(JPopupMenu menu) {
    // As for JMenu: a new item bound to the action, added at the end.
    return menu.add(this);
  }
}
