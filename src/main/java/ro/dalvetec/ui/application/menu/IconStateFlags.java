/*
 * Packs a themed menu item's state into one byte through static methods that never change their
 * argument and return the new byte, which the caller must keep. Bits 0 to 3 are the four flags.
 * Bits 4 and 5 hold the font style, which fits because BOLD is 1 and ITALIC is 2.
 */
package ro.dalvetec.ui.application.menu;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The state a themed menu item keeps in one byte: whether its themed and disabled icons are
 * computed, whether it sits in the application menu bar, and the style of its default font.
 */
public final class IconStateFlags {

  /**
   * The themed icon is computed.
   */
  private static final int ICON_COMPUTED = 1;

  /**
   * The disabled icon is computed.
   */
  private static final int DISABLED_ICON_COMPUTED = 1 << 1;

  /**
   * The item is in the application menu bar.
   */
  private static final int APPLICATION_MENU_BAR_ITEM = 1 << 2;

  /**
   * The default font style is recorded.
   */
  private static final int DEFAULT_FONT_STYLE_RECORDED = 1 << 3;

  /**
   * The shift of the two bits of the default font style (plain, bold, italic).
   */
  private static final int FONT_STYLE_SHIFT = 4;

  /**
   * The mask of the default font style bits.
   */
  private static final int FONT_STYLE_MASK = 3 << FONT_STYLE_SHIFT;

  private IconStateFlags() {
  }

  /**
   * Sets or clears a flag.
   */
  private static byte set(byte flags, int flag, boolean value) {
    // The cast keeps only the low eight bits, enough since bit 5 is the highest used.
    return (byte) (value ? (flags | flag) : (flags & ~flag));
  }

  /**
   * @param flags The flags.
   * @return <code>true</code> if the themed icon is computed.
   */
  public static boolean isIconComputed(byte flags) {
    return (flags & ICON_COMPUTED) != 0;
  }

  /**
   * @param flags The flags.
   * @param computed <code>true</code> if the themed icon is computed.
   * @return The new flags.
   */
  public static byte setIconComputed(byte flags, boolean computed) {
    return set(flags, ICON_COMPUTED, computed);
  }

  /**
   * @param flags The flags.
   * @return <code>true</code> if the disabled icon is computed.
   */
  public static boolean isDisabledIconComputed(byte flags) {
    return (flags & DISABLED_ICON_COMPUTED) != 0;
  }

  /**
   * @param flags The flags.
   * @param computed <code>true</code> if the disabled icon is computed.
   * @return The new flags.
   */
  public static byte setDisabledIconComputed(byte flags, boolean computed) {
    return set(flags, DISABLED_ICON_COMPUTED, computed);
  }

  /**
   * @param flags The flags.
   * @return <code>true</code> if the item is in the application menu bar.
   */
  public static boolean isApplicationMenuBarItem(byte flags) {
    return (flags & APPLICATION_MENU_BAR_ITEM) != 0;
  }

  /**
   * Finds whether a menu item is in a menu of a menu bar, following the popups up to their menus.
   *
   * @param item The item.
   * @param flags The flags.
   * @return The new flags.
   */
  public static byte updateApplicationMenuBarItem(JMenuItem item, byte flags) {
    // Walks up from the item: a JMenuBar parent ends the walk with true; a popup jumps to the
    // JMenu that opened it; a popup opened by anything else, or reaching the top, ends with false.
    boolean inMenuBar = false;
    Component component = item;
    while (component != null) {
      Component parent = component.getParent();
      if (parent instanceof JMenuBar) {
        inMenuBar = true;
        break;
      }
      if (parent instanceof JPopupMenu) {
        Component invoker = ((JPopupMenu) parent).getInvoker();
        // A popup is not a child of its menu, so the parent chain breaks here and must go on from
        // the invoker; a submenu thus climbs popup by popup up to the bar.
        component = invoker instanceof JMenu ? invoker : null;
      } else {
        component = parent;
      }
    }
    // The flag is set or cleared, so an item moved out of the bar loses it on the next update.
    return set(flags, APPLICATION_MENU_BAR_ITEM, inMenuBar);
  }

  /**
   * Records the style of the item font the first time it is called.
   *
   * @param item The item.
   * @param flags The flags.
   * @return The new flags.
   */
  public static byte updateDefaultFontStyle(JMenuItem item, byte flags) {
    // Only the first call records a style; later calls keep it, whatever font the item has by
    // then.
    if ((flags & DEFAULT_FONT_STYLE_RECORDED) == 0) {
      Font font = item.getFont();
      int style = font != null ? font.getStyle() : Font.PLAIN;
      // Example: flags 0 and a bold font give (1 << 4) | 8 = 24, and getDefaultFontStyle(24) is
      // (24 & 48) >> 4 = 1, BOLD.
      flags = (byte) ((flags & ~FONT_STYLE_MASK) | ((style & 3) << FONT_STYLE_SHIFT));
      flags = set(flags, DEFAULT_FONT_STYLE_RECORDED, true);
    }
    return flags;
  }

  /**
   * @param flags The flags.
   * @return The recorded default font style, {@link Font#PLAIN} if none was recorded.
   */
  public static int getDefaultFontStyle(byte flags) {
    return (flags & FONT_STYLE_MASK) >> FONT_STYLE_SHIFT;
  }
}
