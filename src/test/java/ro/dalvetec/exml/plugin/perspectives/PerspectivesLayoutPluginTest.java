/*
 * Checks that PerspectivesLayoutPlugin.applicationStarted stores a PerspectivesLayoutInfo in the
 * shared Options. That info must point at the plugin's static layoutFile with a fixed layout, and
 * the plugin's static layoutApplied flag must be set. The test changes global state: the option,
 * the layout file on disk and possibly its directories. It therefore saves the previous option
 * first and undoes everything in the finally block.
 */
package ro.dalvetec.exml.plugin.perspectives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import ro.dalvetec.exml.EditorArea;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.exml.options.PerspectivesLayoutInfo;
import ro.dalvetec.exml.workspace.api.standalone.StandalonePluginWorkspace;
import ro.dalvetec.exml.workspace.impl.ApplicationWorkspace;
import ro.dalvetec.options.PersistentObject;

/**
 * A workspace plugin sets the layout of the perspectives when the application starts.
 */
class PerspectivesLayoutPluginTest {

  /**
   * The option of the layout of the perspectives.
   */
  private static final String OPTION = "perspectives.layout.info";

  /**
   * With its layout file present, the plugin makes the layout the fixed one, through the workspace
   * of the main window.
   */
  @Test
  void layoutFileBecomesTheFixedLayout() throws Exception {
    PersistentObject previous = Options.getInstance().getObjectProperty(OPTION);
    File dir = PerspectivesLayoutPlugin.layoutFile.getParentFile();
    // Computed before mkdirs, so it records whether the layout file's grandparent directory was
    // missing. Cleanup then removes only the directories this test made.
    boolean created = !dir.getParentFile().exists();
    dir.mkdirs();
    // createNewFile returns false when the file already exists, so the test stops here instead of
    // later deleting a file it did not create. Because this assertion sits before the try, the
    // finally block does not run on that failure.
    assertTrue(PerspectivesLayoutPlugin.layoutFile.createNewFile());
    try {
      StandalonePluginWorkspace workspace = new ApplicationWorkspace(new EditorArea(), null, null);
      new PerspectivesLayoutPlugin().applicationStarted(workspace);

      // The layout manager of the main window reads it from the options.
      PerspectivesLayoutInfo info = (PerspectivesLayoutInfo) Options.getInstance().getObjectProperty(OPTION);
      assertTrue(info.useFixedLayout);
      assertEquals(PerspectivesLayoutPlugin.layoutFile.getAbsolutePath(), info.specifiedLayoutPath);
      assertTrue(PerspectivesLayoutPlugin.layoutApplied);
    } finally {
      // Puts back whatever was stored before, which may be null if the option was never set.
      Options.getInstance().setObjectProperty(OPTION, previous);
      PerspectivesLayoutPlugin.layoutFile.delete();
      if (created) {
        dir.delete();
        dir.getParentFile().delete();
      }
    }
  }
}
