package ro.dalvetec.ui.application.menu;

import java.awt.Font;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolTip;

import ro.dalvetec.basic.util.LFDetector;
import ro.dalvetec.ui.IconDisabler;
import ro.dalvetec.ui.tooltip.ToolTipFactory;

/**
 * Menu Radio Item with dynamically created icons based on their components theme.
 */
public class ThemedRadioMenuItem extends JRadioButtonMenuItem implements ThemedItem{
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
  public ThemedRadioMenuItem() {
  }

  /**
   * Constructor.
   * @param text The menu text.
   */
  public ThemedRadioMenuItem(String text) {
    super(text);
  }

  /**
   * Constructor.
   * @param icon The menu icon.
   */
  public ThemedRadioMenuItem(Icon icon) {
    super(icon);
  }

  /**
   * Constructor.
   * @param text The text.
   * @param selected The selected flag.
   */
  public ThemedRadioMenuItem(String text, boolean selected) {
    super(text, selected);
  }

  /**
   * Constructor.
   * @param icon The icon.
   * @param selected The selected flag.
   */
  public ThemedRadioMenuItem(Icon icon, boolean selected) {
    super(icon, selected);
  }

  /**
   * Constructor.
   * @param text The text.
   * @param icon The icon.
   */
  public ThemedRadioMenuItem(String text, Icon icon) {
    super(text, icon);
  }

  /**
   * Constructor.
   * @param text The text.
   * @param icon The icon.
   * @param selected The selected flag.
   */
  public ThemedRadioMenuItem(String text, Icon icon, boolean selected) {
    super(text, icon, selected);
  }

  /**
   * Constructor.
   * @param action The action.
   */
  public ThemedRadioMenuItem(Action action) {
    super(action);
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
    // The placeholder is only returned, not stored, so super still holds null.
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
      // Goes through getIcon() so the disabled icon is built from the themed icon or the Mac
      // placeholder.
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
  public final boolean isApplicationMenuBarItem() {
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
    // Starts from the recorded default style; TRUE gives bold, FALSE plain, anything else the
    // default.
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
    setFont(getFont().deriveFont(fontStyle));
  }
}
