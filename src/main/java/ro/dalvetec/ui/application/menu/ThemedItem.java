/*
 * Contract for menu items that keep their unthemed icon, so a themed copy can be derived from it,
 * and that report whether they sit in the application menu bar. It also holds a shared empty
 * placeholder icon.
 */
package ro.dalvetec.ui.application.menu;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A menu item that shows its icon in the colours of the current theme and paints its own
 * selection background.
 */
public interface ThemedItem {

  /**
   * An empty 16x16 icon, shown by items without an icon under the Mac look and feel so that all
   * the item texts line up.
   */
  Icon MENU_ITEM_EMPTY_ICON = new Icon() {
    // Paints nothing; the icon only reserves its 16x16 slot.
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
      // Empty.
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }
  };

  /**
   * @return The icon set on the item, before it was themed.
   */
  Icon getOriginalIcon();

  /**
   * @return <code>true</code> if the item is in a menu of the application menu bar.
   */
  boolean isApplicationMenuBarItem();
}
