/*
 * A ViewAction for a view contributed by an add-on. It keeps a separate label used when the view
 * is offered for install, next to the view's normal name.
 */
package ro.dalvetec.exml;

import ro.dalvetec.exml.docking.DockingManager;

/**
 * The action of a view an add-on contributes: it shows the view when the add-on is installed.
 */
public class AddOnViewAction extends ViewAction {
  private static final long serialVersionUID = 1L;

  /**
   * The label of the view when it is offered for install.
   */
  private final String installLabel;

  /**
   * Constructor.
   *
   * @param viewKey The view key.
   * @param name The name of the view.
   * @param installLabel The label of the view when it is offered for install.
   * @param dockingManager Shows the view.
   */
  public AddOnViewAction(String viewKey, String name, String installLabel,
      DockingManager dockingManager) {
    // The install label is kept only here; the name, the view key and the docking manager go to
    // ViewAction.
    super(viewKey, name, null, dockingManager, false);
    this.installLabel = installLabel;
  }

  /**
   * @return The label of the view when it is offered for install.
   */
  public String getInstallLabel() {
    // Returned exactly as given, so it may be null if the caller passed null.
    return installLabel;
  }
}
