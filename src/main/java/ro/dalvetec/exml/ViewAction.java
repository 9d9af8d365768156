/*
 * Swing action that brings one view of the main frame to the front. Its name is the view's title
 * in the layout state and its icon comes from the view's panel. Performing it asks the docking
 * manager to show and then activate the frame stored under the view key.
 */
package ro.dalvetec.exml;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import ro.dalvetec.exml.docking.DockingManager;
import ro.dalvetec.exml.help.DockableHelpPanel;

/**
 * Shows a view of the main frame and gives it the focus.
 */
public class ViewAction extends AbstractAction {
  private static final long serialVersionUID = 1L;

  /**
   * The view key.
   */
  private final String viewKey;

  /**
   * Shows the view.
   */
  private final transient DockingManager dockingManager;

  /**
   * <code>true</code> if the view is a native one.
   */
  private final boolean nativeView;

  /**
   * Constructor.
   *
   * @param layoutState The views.
   * @param viewKey The view key.
   * @param dockingManager Shows the view.
   */
  public ViewAction(LayoutState layoutState, String viewKey, DockingManager dockingManager) {
    // Views created through this constructor are never native.
    this(layoutState, viewKey, dockingManager, false);
  }

  /**
   * Constructor.
   *
   * @param layoutState The views.
   * @param viewKey The view key.
   * @param dockingManager Shows the view.
   * @param nativeView <code>true</code> for a native view.
   */
  public ViewAction(LayoutState layoutState, String viewKey, DockingManager dockingManager,
      boolean nativeView) {
    // Title and panel are both looked up by the key; a key with no panel gives an action with no
    // icon.
    this(viewKey, layoutState.getViewTitle(viewKey), iconOf(layoutState.getViewDescriptor(viewKey)),
        dockingManager, nativeView);
  }

  /**
   * Constructor.
   *
   * @param viewKey The view key.
   * @param name The name of the view.
   * @param icon The icon, may be <code>null</code>.
   * @param dockingManager Shows the view.
   * @param nativeView <code>true</code> for a native view.
   */
  protected ViewAction(String viewKey, String name, Icon icon, DockingManager dockingManager,
      boolean nativeView) {
    // Name and icon are stored as the action's NAME and SMALL_ICON values, which getName and
    // getIcon read back.
    super(name, icon);
    this.viewKey = viewKey;
    this.dockingManager = dockingManager;
    this.nativeView = nativeView;
  }

  /**
   * @return The icon of the panel, <code>null</code> if none.
   */
  private static Icon iconOf(DockableHelpPanel panel) {
    return panel != null ? panel.getIcon() : null;
  }

  /**
   * @return The view key.
   */
  public String getViewKey() {
    return viewKey;
  }

  /**
   * @return The name of the view.
   */
  public String getName() {
    return (String) getValue(NAME);
  }

  /**
   * @return The icon of the view, <code>null</code> if none.
   */
  public Icon getIcon() {
    return (Icon) getValue(SMALL_ICON);
  }

  /**
   * @return <code>true</code> for a native view.
   */
  public boolean isNative() {
    return nativeView;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The frame is shown before it is activated, so it is visible when it takes the focus.
    dockingManager.showFrame(viewKey);
    dockingManager.activateFrame(viewKey);
  }
}
