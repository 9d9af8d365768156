/*
 * The desktop workspace adds three things to the common one: it shows and hides views by ID,
 * registers editor change listeners for each editing area, and gives access to the project
 * manager. A listener must be removed with the same area it was added for. Only getResourceBundle
 * has a default body, which implementations may override.
 */
package ro.dalvetec.exml.workspace.api.standalone;

import ro.dalvetec.exml.workspace.api.PluginWorkspace;
import ro.dalvetec.exml.workspace.api.listeners.WSEditorChangeListener;
import ro.dalvetec.exml.workspace.api.standalone.project.ProjectManager;

/**
 * The workspace of the standalone (desktop) application: views, toolbars and the project, besides
 * what every workspace has.
 */
public interface StandalonePluginWorkspace extends PluginWorkspace {

  /**
   * Shows a view.
   *
   * @param viewID The view ID.
   * @param requestFocus <code>true</code> to give the view the focus.
   */
  void showView(String viewID, boolean requestFocus);

  /**
   * Hides a view.
   *
   * @param viewID The view ID.
   */
  void hideView(String viewID);

  /**
   * @param viewID The view ID.
   * @return <code>true</code> when the view is shown.
   */
  boolean isViewShowing(String viewID);

  /**
   * @param listener Notified when editors are opened, selected and closed.
   * @param editingArea MAIN_EDITING_AREA or DITA_MAPS_EDITING_AREA.
   */
  void addEditorChangeListener(WSEditorChangeListener listener, int editingArea);

  /**
   * @param listener A listener added before.
   * @param editingArea The area it was added for.
   */
  void removeEditorChangeListener(WSEditorChangeListener listener, int editingArea);

  /**
   * @return The project manager.
   */
  ProjectManager getProjectManager();

  /**
   * @return The translated messages of the product; by default, the English message bundle.
   */
  default ro.dalvetec.exml.workspace.api.PluginResourceBundle getResourceBundle() {
    // The lambda implements the bundle's single method. Each lookup asks the I18nManager singleton
    // when it is called, so the returned bundle keeps no messages of its own.
    return key -> ro.dalvetec.i18n.I18nManager.getInstance().getString(key);
  }
}
