package ro.dalvetec.exml.layout;

/**
 * Decides which views the main frame offers in its menus and catalog.
 */
public interface ViewMenuManager {
  /**
   * @param viewKey The view key.
   * @return <code>true</code> if the view is left out.
   */
  boolean isExcluded(String viewKey);

  /**
   * @param viewKey The view key.
   * @return <code>true</code> if the view is native (handles its own shortcut).
   */
  boolean isNative(String viewKey);

  /**
   * @param viewKeys View keys.
   * @return The keys of the views that are offered.
   */
  String[] filterViewKeys(String[] viewKeys);

  /**
   * @param viewKey The view key.
   * @return <code>true</code> if an add-on contributes the view.
   */
  boolean isAddonView(String viewKey);
}
