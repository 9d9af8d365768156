/*
 * Keeps the workspace in one static field that the setter overwrites with no check.
 * getPluginWorkspace therefore returns null until the first set, and afterwards whatever was set
 * last.
 */
package ro.dalvetec.exml.workspace.api;

/**
 * Gives plugins the workspace of the running application. The application sets it at startup.
 */
public class PluginWorkspaceProvider {

  private static PluginWorkspace pluginWorkspace;

  private PluginWorkspaceProvider() {
  }

  /**
   * @return The workspace of the running application, or null before it is set.
   */
  public static PluginWorkspace getPluginWorkspace() {
    return pluginWorkspace;
  }

  /**
   * Called by the application at startup.
   *
   * @param workspace The workspace.
   */
  public static void setPluginWorkspace(PluginWorkspace workspace) {
    pluginWorkspace = workspace;
  }
}
