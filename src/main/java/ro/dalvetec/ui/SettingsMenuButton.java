/*
 * Builds a tool button that opens a popup menu just below itself. The menu can hold check items
 * that write a boolean option, sub menus and separators. Each add method appends to the one popup
 * in call order, so the menu shows items in the order they were added. The categories array is
 * only stored and handed back; nothing here reads it.
 */
package ro.dalvetec.ui;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import ro.dalvetec.exml.options.Options;
import ro.dalvetec.ui.application.action.ActionItem2;

/**
 * A tool button that shows a settings menu: toggle items bound to boolean options, sub menus
 * and separators.
 */
public class SettingsMenuButton {

  /** The button. */
  private final JButton button;
  /** The menu shown by the button. */
  private final JPopupMenu menu;
  /** The categories of the actions in the menu. */
  private String[] categories;

  /**
   * @param icon The button icon.
   * @param tooltip The button tool tip.
   * @param menu The menu to show, <code>null</code> to start with an empty one.
   */
  public SettingsMenuButton(Icon icon, String tooltip, JPopupMenu menu) {
    // A null argument is replaced here, so the click listener and every add method can rely on a
    // non-null menu.
    this.menu = menu != null ? menu : new JPopupMenu();
    button = new JButton(icon);
    button.setToolTipText(tooltip);
    button.getAccessibleContext().setAccessibleName(tooltip);
    // The menu opens at the button's left edge, offset down by the button's height, so it appears
    // right under the button.
    button.addActionListener(e -> this.menu.show(button, 0, button.getHeight()));
  }

  /**
   * @param categories The categories of the actions in the menu.
   */
  public void setCategories(String[] categories) {
    // The array is kept as given, not copied, so later changes to the caller's array show through
    // getCategories.
    this.categories = categories;
  }

  /**
   * @return The categories of the actions in the menu.
   */
  public String[] getCategories() {
    return categories;
  }

  /**
   * Adds a check item that flips a boolean option and then runs the action.
   *
   * @param action The action run after the option changed.
   * @param selected The current value of the option.
   * @param optionKey The key of the boolean option.
   */
  public void addToggleAction(final ActionItem2 action, boolean selected, final String optionKey) {
    // The item's label is the action's NAME cast to String. Its first check state comes from
    // selected, not from reading the option.
    final JCheckBoxMenuItem item = new JCheckBoxMenuItem((String) action.getValue(javax.swing.Action.NAME), selected);
    item.addActionListener((ActionEvent e) -> {
      // When optionKey is null, no option is written and the action still runs.
      if (optionKey != null) {
        // By the time this listener runs, the check item has already flipped its own state, so
        // isSelected is the new value. The option is written before the action runs, so the action
        // reads the updated value.
        Options.getInstance().setBooleanProperty(optionKey, item.isSelected());
      }
      action.actionPerformed(e);
    });
    menu.add(item);
  }

  /**
   * @param subMenu A sub menu to add.
   */
  public void addMenu(JMenu subMenu) {
    menu.add(subMenu);
  }

  /**
   * Adds a separator.
   */
  public void addSeparator() {
    menu.addSeparator();
  }

  /**
   * @return The menu shown by the button.
   */
  public JPopupMenu getMenu() {
    return menu;
  }

  /**
   * @return The button.
   */
  public JComponent getComponent() {
    return button;
  }
}
