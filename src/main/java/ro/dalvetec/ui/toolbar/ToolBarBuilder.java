/*
 * Collects toolbar components in an ordered list as the add methods are called, and returns them
 * as a new array of the kind ButtonBar takes. Action buttons get an icon chosen between the
 * action's large and small icons, a tooltip that falls back to the action name, and no keyboard
 * focus. Plain AWT components are wrapped in a transparent panel so the list holds only
 * JComponents. Adding may go on after a build: later calls return the earlier components plus the
 * new ones.
 */
package ro.dalvetec.ui.toolbar;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Builds the components of a toolbar: buttons for actions, separators, spacers and other
 * components, in order.
 */
public class ToolBarBuilder {

  /** The title of the toolbar, may be <code>null</code>. */
  private final String title;

  /** The components, in order. */
  private final List<JComponent> components = new ArrayList<>();

  /**
   * Constructor.
   *
   * @param title The title of the toolbar, may be <code>null</code>.
   */
  public ToolBarBuilder(String title) {
    this.title = title;
  }

  /**
   * @return The title of the toolbar, may be <code>null</code>.
   */
  public String getTitle() {
    return title;
  }

  /**
   * Adds a button for an action, showing its small icon and no text.
   *
   * @param action The action.
   * @return The button.
   */
  public JButton addAction(Action action) {
    return addButton(action, false, false);
  }

  /**
   * Adds a button for an action.
   *
   * @param action The action.
   * @param showText <code>true</code> to show the action name on the button.
   * @param largeIcon <code>true</code> to show the large icon of the action (its small icon when
   *          it has no large one), <code>false</code> for its small icon.
   * @return The button.
   */
  public JButton addAction(Action action, boolean showText, boolean largeIcon) {
    return addButton(action, showText, largeIcon);
  }

  /**
   * Adds a button for an action.
   *
   * @param action The action.
   * @param showText <code>true</code> to show the action name on the button.
   * @param largeIcon <code>true</code> to show the large icon of the action (its small icon when
   *          it has no large one), <code>false</code> for its small icon.
   * @return The button.
   */
  public JButton addButton(Action action, boolean showText, boolean largeIcon) {
    JButton button = new JButton(action);
    // The preferred key is tried first and the other one second. For example, with largeIcon
    // false, no SMALL_ICON and a LARGE_ICON_KEY value, the button shows the large icon.
    Icon icon = (Icon) action.getValue(largeIcon ? Action.LARGE_ICON_KEY : Action.SMALL_ICON);
    if (icon == null) {
      icon = (Icon) action.getValue(largeIcon ? Action.SMALL_ICON : Action.LARGE_ICON_KEY);
    }
    // Setting the icon here replaces the one the JButton constructor took from the action, so when
    // both keys are empty the button has no icon.
    button.setIcon(icon);
    // Text is hidden only when an icon is shown instead, so an action with no icon still shows its
    // name even when showText is false.
    button.setHideActionText(!showText && icon != null);
    // A SHORT_DESCRIPTION the constructor took from the action is kept; the action name is only
    // the fallback tooltip.
    if (button.getToolTipText() == null) {
      button.setToolTipText((String) action.getValue(Action.NAME));
    }
    // Not focusable, so clicking the button leaves the keyboard focus where it was.
    button.setFocusable(false);
    components.add(button);
    return button;
  }

  /**
   * Adds a component.
   *
   * @param component The component.
   */
  public void addComponent(Component component) {
    if (component instanceof JComponent) {
      components.add((JComponent) component);
    } else {
      // The BorderLayout centre lets the wrapped component fill the holder, and the holder lets
      // the list keep only JComponents.
      JPanel holder = new JPanel(new java.awt.BorderLayout());
      holder.setOpaque(false);
      holder.add(component);
      components.add(holder);
    }
  }

  /**
   * Adds a vertical separator.
   */
  public void addSeparator() {
    JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
    // The width is pinned to the preferred width while the height is unbounded, so in a BoxLayout
    // row the separator stretches to the bar height without getting wider.
    separator.setMaximumSize(new Dimension(separator.getPreferredSize().width, Integer.MAX_VALUE));
    components.add(separator);
  }

  /**
   * Adds a vertical separator with a size.
   *
   * @param size The size of the separator.
   */
  public void addSeparator(Dimension size) {
    JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
    // Preferred and maximum sizes are both the given size, so a BoxLayout keeps the separator at
    // that size instead of stretching it.
    separator.setPreferredSize(size);
    separator.setMaximumSize(size);
    components.add(separator);
  }

  /**
   * Adds an empty space.
   *
   * @param size The size of the space.
   */
  public void addSpacer(Dimension size) {
    // Box.createRigidArea returns a Box.Filler, which is a JComponent, so the cast holds.
    components.add((JComponent) Box.createRigidArea(size));
  }

  /**
   * @return The components added, in order.
   */
  public JComponent[] getComponents() {
    // A new array on each call, so callers cannot change the builder's list through it.
    return components.toArray(new JComponent[0]);
  }

  /**
   * @return The components added, in order.
   */
  public JComponent[] getItems() {
    // getItems, getToolBar and build all return exactly what getComponents returns.
    return getComponents();
  }

  /**
   * @return The components added, in order.
   */
  public JComponent[] getToolBar() {
    return getComponents();
  }

  /**
   * @return The components added, in order.
   */
  public JComponent[] build() {
    return getComponents();
  }
}
