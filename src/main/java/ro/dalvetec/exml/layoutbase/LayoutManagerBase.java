/*
 * Declares the bar operations each concrete layout manager must supply (holders, availability,
 * components and the bar manager) and builds shared helpers on the manager it returns. The helpers
 * walk component trees: one collects all bar keys, one syncs each button's enabled state with its
 * action, and one finds the component that should take the focus in a view. The helpers that need
 * the manager check it for null and do nothing when there is none.
 */
package ro.dalvetec.exml.layoutbase;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import com.jidesoft.action.DockableBar;
import com.jidesoft.action.DockableBarManager;

import ro.dalvetec.ui.toolbar.ToolBarBuilder;

/**
 * The operations of a layout manager on the dockable bars of the main frame.
 */
public abstract class LayoutManagerBase {

  /**
   * @param name The bar key.
   * @return The holder of the bar, <code>null</code> if there is no such bar.
   */
  public abstract DockableBarHolder getDockableBarHolder(String name);

  /**
   * @param frameID The bar key.
   * @return <code>true</code> if the bar is available.
   */
  public abstract boolean isDockableBarAvailable(String frameID);

  /**
   * @param uniqueViewID The bar key.
   * @param available <code>true</code> to make the bar available.
   */
  public abstract void setDockableBarAvailable(String uniqueViewID, boolean available);

  /**
   * Replaces the components of a bar.
   *
   * @param uniqueViewID The bar key.
   * @param pbuilder Builds the new components, <code>null</code> to empty the bar.
   */
  public abstract void setDockableBarComponents(String uniqueViewID, ToolBarBuilder pbuilder);

  /**
   * @return The manager of the dockable bars.
   */
  public abstract DockableBarManager getDockableBarManager();

  /**
   * @return The keys of all the dockable bars.
   */
  protected java.util.Set<String> getDockableBarKeys() {
    // A linked set keeps the manager's bar order and drops repeated keys.
    java.util.Set<String> keys = new java.util.LinkedHashSet<>();
    DockableBarManager manager = getDockableBarManager();
    if (manager != null) {
      for (Object bar : manager.getAllDockableBars()) {
        keys.add(((DockableBar) bar).getKey());
      }
    }
    return keys;
  }

  /**
   * Updates the enabled state of the actions of all the bars.
   */
  public void refreshToolbarActions() {
    DockableBarManager manager = getDockableBarManager();
    if (manager != null) {
      for (Object bar : manager.getAllDockableBars()) {
        refreshActions((Container) bar);
      }
    }
  }

  /**
   * Updates the enabled state of the buttons from their actions.
   */
  private static void refreshActions(Container container) {
    // A button copies its action's enabled flag, and a button with no action keeps its current
    // state. Because the button branch comes first, a button's own children are never visited.
    // Other containers are searched recursively at any depth.
    for (Component c : container.getComponents()) {
      if (c instanceof javax.swing.AbstractButton) {
        Action a = ((javax.swing.AbstractButton) c).getAction();
        if (a != null) {
          c.setEnabled(a.isEnabled());
        }
      } else if (c instanceof Container) {
        refreshActions((Container) c);
      }
    }
  }

  /**
   * Lays out a bar again after its components changed.
   *
   * @param bar The bar.
   * @param manager The manager of the bar.
   */
  protected void refreshDockableBar(DockableBar bar, DockableBarManager manager) {
    ((JComponent) bar).revalidate();
    ((JComponent) bar).repaint();
  }

  /**
   * Finds the component that takes the focus in a view: the first text component, else the
   * first focusable component.
   *
   * @param comp The view component.
   * @return The component, <code>null</code> if none can take the focus.
   */
  protected static Component findFocusComponent(Component comp) {
    // Text components win anywhere in the tree, so a deeply nested text field beats a focusable
    // button near the top. For example, a panel holding [button, panel[text field]] gives the text
    // field.
    Component text = findText(comp);
    return text != null ? text : findFocusable(comp);
  }

  private static Component findText(Component comp) {
    // Only focusability is required here. The search is depth-first in child order, so the first
    // match in that order wins.
    if (comp instanceof JTextComponent && comp.isFocusable()) {
      return comp;
    }
    if (comp instanceof Container) {
      for (Component c : ((Container) comp).getComponents()) {
        Component found = findText(c);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static Component findFocusable(Component comp) {
    // A component is returned only when it is focusable, visible and has no children. A container
    // with children is never returned itself, only searched, and this holds even when the
    // container is hidden.
    if (comp.isFocusable() && comp.isVisible() && !(comp instanceof Container && ((Container) comp).getComponentCount() > 0)) {
      return comp;
    }
    if (comp instanceof Container) {
      for (Component c : ((Container) comp).getComponents()) {
        Component found = findFocusable(c);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
