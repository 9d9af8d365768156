/*
 * Adapts a panel's own methods to the DockableViewer methods through default methods, so an
 * implementation only writes the panel-side methods. Each default method forwards to one panel
 * method.
 */
package ro.dalvetec.exml.editor;

import javax.swing.JComponent;

/**
 * A panel shown beside an editor page (the preview of a Markdown page): a dockable viewer
 * described in the panel's own terms.
 */
public interface SidePanel extends DockableViewer {

  /**
   * @return The ID of the view the panel is docked in.
   */
  int getDefaultWidth();

  /**
   * Called before the panel is first shown.
   */
  void onShow();

  /**
   * @param visible <code>true</code> when the panel became visible.
   */
  void onVisibilityChanged(boolean visible);

  /**
   * @return The panel component.
   */
  JComponent getComponent();

  /**
   * Releases what the panel holds.
   */
  void dispose();

  /**
   * The view ID is whatever getDefaultWidth returns.
   */
  @Override
  default int getViewId() {
    return getDefaultWidth();
  }

  @Override
  default void init() {
    onShow();
  }

  @Override
  default void visibilityChanged(boolean visible) {
    onVisibilityChanged(visible);
  }

  @Override
  default JComponent getViewComponent() {
    return getComponent();
  }

  @Override
  default void focusView() {
    // A panel with no component is not focused. requestFocusInWindow only asks for focus within
    // the current window.
    JComponent component = getComponent();
    if (component != null) {
      component.requestFocusInWindow();
    }
  }
}
