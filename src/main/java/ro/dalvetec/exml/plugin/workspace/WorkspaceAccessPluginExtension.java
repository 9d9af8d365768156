package ro.dalvetec.exml.plugin.workspace;

import ro.dalvetec.exml.plugin.PluginExtension;
import ro.dalvetec.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * A plugin extension that works with the workspace of the standalone application: it is called
 * when the application has started and when it is about to close.
 */
public interface WorkspaceAccessPluginExtension extends PluginExtension {

  /**
   * Called once the application has started.
   *
   * @param pluginWorkspaceAccess The workspace.
   */
  void applicationStarted(StandalonePluginWorkspace pluginWorkspaceAccess);

  /**
   * Called when the application is about to close.
   *
   * @return <code>true</code> to let it close, <code>false</code> to stop it.
   */
  boolean applicationClosing();
}
