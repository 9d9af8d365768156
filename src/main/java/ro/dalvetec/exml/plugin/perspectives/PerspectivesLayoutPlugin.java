/*
 * At startup, when the layout file exists, publishes it as the workspace's
 * "perspectives.layout.info" global object property, pointing at the file's absolute path, and
 * raises a static flag to record that this happened.
 */
package ro.dalvetec.exml.plugin.perspectives;

import java.io.File;

import ro.dalvetec.exml.options.PerspectivesLayoutInfo;
import ro.dalvetec.exml.plugin.workspace.WorkspaceAccessPluginExtension;
import ro.dalvetec.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * At startup, sets the perspectives layout information to the layout file
 * from "test/wsPluginLayout", if that file exists.
 */
public class PerspectivesLayoutPlugin implements WorkspaceAccessPluginExtension {
  
  /**
   * A relative path, so it resolves against the process working directory.
   */
  public static final File layoutFile = new File("test/wsPluginLayout/AAA.layout");
  /**
   * Static, so it is shared across instances; this class only ever sets it to true.
   */
  public static boolean layoutApplied = false;

  @Override
  public boolean applicationClosing() {
    return false;
  }

  @Override
  public void applicationStarted(StandalonePluginWorkspace pluginWorkspaceAccess) {
    if (layoutFile.exists()) {
      layoutApplied = true;
      pluginWorkspaceAccess.setGlobalObjectProperty(
          "perspectives.layout.info",
          new PerspectivesLayoutInfo(true, false, "", layoutFile.getAbsolutePath()));
    } 
  }
}
