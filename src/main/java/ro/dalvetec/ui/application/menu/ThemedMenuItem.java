package ro.dalvetec.ui.application.menu;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JToolTip;
import javax.swing.UIManager;

import ro.dalvetec.basic.util.LFDetector;
import ro.dalvetec.basic.util.PlatformDetector;
import ro.dalvetec.ui.IconDisabler;
import ro.dalvetec.ui.application.BorderUtil;
import ro.dalvetec.ui.tooltip.ToolTipFactory;
import ro.dalvetec.ui.theme.ThemeManager;

/**
 * Menu item with themed icons and, on macOS, adjusted borders.
 */
public class ThemedMenuItem extends JMenuItem implements ThemedItem{

  /**
   * Flags describing the different icon states.
   */
  private byte stateFlags = 0;

  /**
   * The icon that was explicitly set on this item.
   */
  private Icon originalIcon;

  /**
   * Constructor.
   */
  public ThemedMenuItem() {
    // Every constructor ends with applyMacBorder(), after super() has installed the look-and-feel
    // border, so the inset wraps that border.
    super();
    applyMacBorder();
  }

  /**
   * Constructor.
   *
   * @param text The menu text.
   */
  public ThemedMenuItem(String text) {
    super(text);
    applyMacBorder();
  }

  /**
   * Constructor.
   *
   * @param icon The menu icon.
   */
  public ThemedMenuItem(Icon icon) {
    super(icon);
    applyMacBorder();
  }

  /**
   * Constructor.
   *
   * @param text The text.
   * @param icon The icon.
   */
  public ThemedMenuItem(String text, Icon icon) {
    super(text, icon);
    applyMacBorder();
  }

  /**
   * Constructor.
   *
   * @param text The text.
   * @param mnemonic The mnemonic.
   */
  public ThemedMenuItem(String text, int mnemonic) {
    super(text, mnemonic);
    applyMacBorder();
  }

  /**
   * Constructor.
   *
   * @param action The action.
   */
  public ThemedMenuItem(Action action) {
    super(action);
    applyMacBorder();
  }

  /**
   * Apply border only for macOS.
   */
  private void applyMacBorder() {
    // Each call adds another 2-pixel top and bottom layer, so it is called only from the
    // constructors, once per item.
    if (PlatformDetector.isMacOS()) {
      // Add a top and bottom inset for this component.
      setBorder(BorderUtil.createCompoundBorder(BorderUtil.createEmptyBorder(2, 0, 2, 0), getBorder()));
    }
  }

  @Override
  public JToolTip createToolTip() {
    return ToolTipFactory.createToolTip(this);
  }

  @Override
  public final Icon getIcon() {
    // Detect the icon only once
    if (!IconStateFlags.isIconComputed(stateFlags)) {
      // Uses super.setIcon because this.setIcon would overwrite originalIcon and clear the
      // computed flag, so the themed icon would be recomputed on every call.
      super.setIcon(IconFactory.getThemedIcon(this));
      stateFlags = IconStateFlags.setIconComputed(stateFlags, true);
    }
    Icon icon = super.getIcon();
    // The placeholder is only returned, not stored, so super still holds null and later calls
    // substitute it again.
    if (icon == null && LFDetector.isMacLF()) {
      // Reserve space for the menu item
      icon = ThemedItem.MENU_ITEM_EMPTY_ICON;
    }
    return icon;
  }

  @Override
  public final void setIcon(Icon icon) {
    // The caller's icon is kept here because super may later hold the themed replacement computed
    // in getIcon().
    originalIcon = icon;

    // Set the new icon.
    super.setIcon(icon);
    // Clear the disabled icon so that it gets generated again.
    super.setDisabledIcon(null);

    // We will need to reevaluate the new icon.
    stateFlags = IconStateFlags.setIconComputed(stateFlags, false);
    // Both flags are cleared so the next getIcon() and getDisabledIcon() rebuild from the new
    // icon.
    stateFlags = IconStateFlags.setDisabledIconComputed(stateFlags, false);
  }

  @Override
  public final Icon getDisabledIcon() {
    // Construct the disabled icon only once for a normal icon
    if (!IconStateFlags.isDisabledIconComputed(stateFlags)) {
      // Goes through getIcon(), not super, so the disabled icon is built from the themed icon or
      // the Mac placeholder, and the themed icon is computed first if needed.
      super.setDisabledIcon(IconDisabler.createDisabledIcon(getIcon()));
      stateFlags = IconStateFlags.setDisabledIconComputed(stateFlags, true);
    }
    return super.getDisabledIcon();
  }

  @Override
  public final Icon getOriginalIcon() {
    return originalIcon;
  }

  @Override
  public Color getBackground() {
    // Only the Mac look and feel in the dark theme; an armed item falls back to super when
    // UIManager has no selection color.
    if (LFDetector.isMacLF() && ThemeManager.getInstance().isDarkTheme()) {
      ButtonModel buttonModel = getModel();
      if (buttonModel != null && buttonModel.isArmed()) {
        // Armed items in the dark theme use the selection background
        Color result = UIManager.getColor("MenuItem.selectionBackground");
        if (result != null) {
          // The selection background is set return it
          return result;
        }
      }
    }
    return super.getBackground();
  }

  @Override
  public final boolean isApplicationMenuBarItem() {
    // The flag is refreshed on every call; it shares the stateFlags byte with the icon bits.
    stateFlags = IconStateFlags.updateApplicationMenuBarItem(this, stateFlags);
    return IconStateFlags.isApplicationMenuBarItem(stateFlags);
  }

  // Override these two methods to preserve bold menu items
  @Override
  protected void configurePropertiesFromAction(Action a) {
    super.configurePropertiesFromAction(a);
    updateFontFromAction(a);
  }

  @Override
  protected void actionPropertyChanged(Action action, String propertyName) {
    // This key only affects the font, so it is not passed to super.
    if ("oxygenDefaultActionKey".equals(propertyName)) {
      updateFontFromAction(action);
    } else {
      super.actionPropertyChanged(action, propertyName);
    }
  }

  /**
   * Update font based on action.
   *
   * @param action The action.
   */
  private void updateFontFromAction(Action action) {
    // Starts from the recorded default style, so a missing or non-Boolean value restores the
    // default instead of keeping an earlier bold or plain.
    stateFlags = IconStateFlags.updateDefaultFontStyle(this, stateFlags);
    int fontStyle = IconStateFlags.getDefaultFontStyle(stateFlags);
    if (action != null) {
      Object value = action.getValue("oxygenDefaultActionKey");
      if (Boolean.TRUE.equals(value)) {
        // The font needs to be bold
        fontStyle = Font.BOLD;
      } else if (Boolean.FALSE.equals(value)) {
        // The font needs to be plain
        fontStyle = Font.PLAIN;
      }
    }
    Font font = getFont();
    // Skipped when no font is set.
    if (font != null) {
      setFont(font.deriveFont(fontStyle));
    }
  }
}
