/*
 * Builds themed menu items from Swing actions and fills menus and popup menus with them. Both fill
 * methods go through createMenuItem. They turn null entries into separators that are only added
 * before the next real item, so a separator never starts, ends or doubles. The JMenu variant also
 * tags items with a marker client property, can hide names, assigns mnemonics and moves overflow
 * items into a translated "More" submenu.
 */
package ro.dalvetec.ui;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.ui.application.action.ActionItem2;
import ro.dalvetec.ui.application.menu.ThemedMenuItem;

/**
 * Builds the menu items of a list of actions.
 */
public final class MenuItemFactory {

  /**
   * Client property of the items holding the marker (role tag) given by their menu.
   */
  public static final String MARKER_PROPERTY = "ro.dalvetec.menu.marker";

  private MenuItemFactory() {
  }

  /**
   * Creates a menu item for an action.
   *
   * @param action The action.
   * @param small <code>true</code> for the small icon of the action, <code>false</code> for the
   * large one (the small one when it has no large one).
   * @param listener Notified after the action runs from the item, may be <code>null</code>.
   *
   * @return The item.
   */
  public static JMenuItem createMenuItem(Action action, boolean small, ActionListener listener) {
    ThemedMenuItem item = new ThemedMenuItem(action);
    if (!small) {
      // An ActionItem2 supplies its large icon directly; other actions are read through
      // LARGE_ICON_KEY. Without a large icon the item keeps whatever icon the ThemedMenuItem took
      // from the action.
      Icon large = action instanceof ActionItem2 ? ((ActionItem2) action).getLargeIcon()
          : (Icon) action.getValue(Action.LARGE_ICON_KEY);
      if (large != null) {
        item.setIcon(large);
      }
    }
    if (listener != null) {
      item.addActionListener(listener);
    }
    return item;
  }

  /**
   * Adds the items of a list of actions to a menu. A <code>null</code> action is a separator; no
   * separator starts or ends the menu and no two follow each other. The items past the maximum go
   * to a "More" submenu.
   *
   * @param menu The menu.
   * @param actions The actions, <code>null</code> for separators. May be <code>null</code>.
   * @param maxItems The number of items shown before the "More" submenu, 0 or less for no limit.
   * @param assignMnemonics <code>true</code> to give each item the mnemonic of the first letter
   * of its name not used by an item before it.
   * @param listener Notified after an action runs from its item, may be <code>null</code>.
   * @param marker The marker (role tag) set on the items as the client property
   * {@link #MARKER_PROPERTY}, may be <code>null</code>.
   * @param small <code>true</code> for the small icons.
   * @param showName <code>false</code> to show only the icons.
   */
  @SuppressWarnings("rawtypes")
  public static void addMenuItems(JMenu menu, List actions, int maxItems, boolean assignMnemonics,
      ActionListener listener, String marker, boolean small, boolean showName) {
    if (actions == null) {
      return;
    }
    JMenu target = menu;
    int count = 0;
    boolean pendingSeparator = false;
    StringBuilder usedMnemonics = new StringBuilder();
    for (Object element : actions) {
      if (element == null) {
        // A separator is only noted, and only when the current target already has entries, so
        // leading nulls and runs of nulls add nothing and trailing ones are never flushed.
        pendingSeparator = target.getMenuComponentCount() > 0;
        continue;
      }
      // count equals maxItems once, just before the first overflow item, so exactly one "More"
      // submenu is made. A separator pending at that boundary is dropped so the submenu does not
      // open with one. Example: maxItems 3 with five actions puts three in the menu and two under
      // More.
      if (maxItems > 0 && count == maxItems) {
        JMenu more = new JMenu(I18nManager.getTranslator().getString("More"));
        menu.add(more);
        target = more;
        pendingSeparator = false;
      }
      if (pendingSeparator) {
        target.addSeparator();
        pendingSeparator = false;
      }
      Action action = (Action) element;
      JMenuItem item = createMenuItem(action, small, listener);
      if (marker != null) {
        item.putClientProperty(MARKER_PROPERTY, marker);
      }
      if (!showName) {
        // Icon-only items keep the action name as their tooltip.
        item.setText(null);
        item.setToolTipText((String) action.getValue(Action.NAME));
      } else if (assignMnemonics && item.getText() != null) {
        String text = item.getText();
        // Takes the first letter or digit, upper-cased, that no earlier item of this call has
        // used, items in the More submenu included: "Open" gets O, then "Options" gets P. A name
        // with no free character gets no mnemonic.
        for (int i = 0; i < text.length(); i++) {
          char c = Character.toUpperCase(text.charAt(i));
          if (Character.isLetterOrDigit(c) && usedMnemonics.indexOf(String.valueOf(c)) == -1) {
            usedMnemonics.append(c);
            item.setMnemonic(c);
            item.setDisplayedMnemonicIndex(i);
            break;
          }
        }
      }
      target.add(item);
      count++;
    }
  }

  /**
   * Adds the items of a list of actions to a popup menu. A <code>null</code> action is a
   * separator, never the first or last entry.
   *
   * @param popup The popup menu.
   * @param actions The actions.
   * @param small <code>true</code> for the small icons.
   */
  public static void addMenuItems(JPopupMenu popup, List<? extends Action> actions, boolean small) {
    boolean pendingSeparator = false;
    for (Action action : actions) {
      if (action == null) {
        // Same separator rule as the JMenu variant: noted only after a component, added only
        // before the next action.
        pendingSeparator = popup.getComponentCount() > 0;
      } else {
        if (pendingSeparator) {
          popup.addSeparator();
          pendingSeparator = false;
        }
        popup.add(createMenuItem(action, small, null));
      }
    }
  }
}
