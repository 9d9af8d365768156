package ro.dalvetec.exml;

import ro.dalvetec.exml.help.DockableHelpPanel;

/**
 * The views the main frame can lay out.
 */
public interface LayoutState {
  /**
   * @param key The view key.
   * @return The panel of the view, <code>null</code> if there is no such view.
   */
  DockableHelpPanel getViewDescriptor(String key);

  /**
   * @param key The view key.
   * @return The title of the view.
   */
  String getViewTitle(String key);
}
