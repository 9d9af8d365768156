package ro.dalvetec.exml.editor;

import javax.swing.JComponent;

/**
 * A view an editor adds to the main window beside its pages (a preview, a review panel, an
 * outline): the main window docks its component under the view ID.
 */
public interface DockableViewer {

  /**
   * @return The ID of the view the component is docked in.
   */
  int getViewId();

  /**
   * Called before the component is first shown.
   */
  void init();

  /**
   * @param visible <code>true</code> when the view became visible.
   */
  void visibilityChanged(boolean visible);

  /**
   * @return The component shown in the view.
   */
  JComponent getViewComponent();

  /**
   * Moves the focus in the view.
   */
  void focusView();
}
