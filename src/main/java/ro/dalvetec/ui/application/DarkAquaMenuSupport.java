package ro.dalvetec.ui.application;

import java.awt.Color;
import java.lang.reflect.Method;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;

import ro.dalvetec.ui.application.menu.ThemedItem;
import ro.dalvetec.ui.theme.ThemeManager;

/**
 * Centralizes the macOS Aqua menu/menu item {@link ComponentUI} creation.
 * <p>
 * The Aqua UI delegates ({@code com.apple.laf.AquaMenuUI} / {@code com.apple.laf.AquaMenuItemUI}) are
 * instantiated reflectively via each UI's public static {@code createUI(JComponent)} method.
 * <p>
 * For plain menu items a listener is installed that swaps the {@code MenuItem.selectionBackground} color into
 * place while the item is highlighted in a dark theme.
 */
public final class DarkAquaMenuSupport {

  private static final String MENU_UI_CLASS = "com.apple.laf.AquaMenuUI";

  private static final String MENU_ITEM_UI_CLASS = "com.apple.laf.AquaMenuItemUI";

  /**
   * Client property set on a {@link JMenuItem} to indicate that the generic selection swapper listener has already
   * been installed for it, so {@link #installSelectionSwapper} does not register a duplicate.
   */
  private static final String SWAPPER_PROPERTY = "ro.dalvetec.darkAqua.menuSelectionSwapper";

  /**
   * No instances.
   */
  private DarkAquaMenuSupport() {
    // nothing
  }

  /**
   * Creates the Aqua menu or menu item UI for the given component, dispatching on JMenu vs JMenuItem.
   *
   * @param c the menu or menu item component.
   * @return the newly created {@link ComponentUI}.
   */
  public static ComponentUI createMenuUI(JComponent c) {
    // JMenu extends JMenuItem, so it has to be tested first. Every other component gets the menu
    // item UI.
    String uiClass = (c instanceof JMenu) ? MENU_UI_CLASS : MENU_ITEM_UI_CLASS;
    try {
      // The Aqua classes are only found by name at runtime. A missing class or method ends in the
      // Error below.
      Method creator = Class.forName(uiClass).getMethod("createUI", JComponent.class);
      // createUI is static, so the receiver is null.
      ComponentUI ui = (ComponentUI) creator.invoke(null, c);
      // Install the generic selection-swapper listener for plain menu items (themed items are skipped).
      if (c instanceof JMenuItem) {
        // A JMenu is a JMenuItem too, so menus also get the swapper unless they are a ThemedItem.
        installSelectionSwapper((JMenuItem) c);
      }
      return ui;
    } catch (ReflectiveOperationException e) {
      // Fail fast and clearly on an unexpected platform/JDK instead of NPE'ing later.
      throw new Error("DarkAquaMenuItemUI requires " + uiClass, e);
    }
  }

  /**
   * Generic selection-swapper fallback: on every state change of a plain (non-themed) menu/menu-item button
   * model, compute selection via {@link #isMenuItemHighlighted} and toggle the item's background between the
   * selection color and its saved prior value.
   *
   * @param item the menu item whose model receives the swapping listener.
   */
  private static void installSelectionSwapper(JMenuItem item) {
    if (item instanceof ThemedItem
        || Boolean.TRUE.equals(item.getClientProperty(SWAPPER_PROPERTY))) {
      // Themed items or items that already have the listener are skipped.
      return;
    }
    ButtonModel model = item.getModel();
    if (model == null) {
      return;
    }
    // The mark is kept per item while the listener sits on the model, so a model set later through
    // setModel gets no listener.
    item.putClientProperty(SWAPPER_PROPERTY, Boolean.TRUE);
    model.addChangeListener(new ChangeListener() {
      /** Whether this listener currently holds a saved background (the selection color is applied). */
      private boolean swapped;

      /** Saved previous background; only valid while {@code swapped} is true. */
      private Color saved;

      /**
       * Applies the custom selection color or restores the item's prior background as needed.
       *
       * @param e change event.
       */
      @Override
      public void stateChanged(ChangeEvent e) {
        boolean shouldBeSwapped = isMenuItemHighlighted(item);
        // Only state transitions act. Repeated events in the same state change nothing.
        if (shouldBeSwapped && !swapped) {
          Color sel = UIManager.getColor("MenuItem.selectionBackground");
          // Without a selection color nothing is swapped, and the check repeats on the next event.
          if (sel != null) {
            // null is saved when the background was only inherited, so setBackground(null) later
            // returns the item to inheriting.
            saved = item.isBackgroundSet() ? item.getBackground() : null;
            item.setBackground(sel);
            swapped = true;
          }
        } else if (!shouldBeSwapped && swapped) {
          item.setBackground(saved);
          saved = null;
          swapped = false;
        }
      }
    });
  }

  /**
   * Returns whether the given menu/menu item should be painted as the highlighted (selected/armed) row. A dark theme
   * is a precondition. Entries living directly under a {@link JMenuBar} are never painted as a highlighted row.
   *
   * @param item the menu/menu item to test.
   * @return {@code true} if the row should be painted in the selection colors; {@code false} otherwise.
   */
  private static boolean isMenuItemHighlighted(JMenuItem item) {
    if (!ThemeManager.getInstance().isDarkTheme()) {
      return false;
    }
    // Entries placed directly on a menu bar never get the swapped background.
    if (item.getParent() instanceof JMenuBar) {
      return false;
    }
    ButtonModel model = item.getModel();
    // Menu items highlight while armed. A JMenu also highlights while selected, which means its
    // popup is open.
    return model != null
        && (model.isArmed() || (item instanceof JMenu && model.isSelected()));
  }
}
