/*
 * Starts the program on one file and finds its main window by the title "XML Editor". Through
 * reflection it checks that the application's workspace controller lists exactly that file's URL
 * as open, and that EditorUtil.getSelectedEditor returns an editor at the same location.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Frame;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The workspace controller the main window hands to the application, which the AI functions use.
 */
class StandaloneWorkspaceControllerTest {

  /**
   * From the real start, the AI functions' editor lookup reaches the document open in the main window.
   */
  @Test
  void aiEditorLookupReachesTheOpenDocument(@TempDir Path dir) throws Exception {
    File file = dir.resolve("w.xml").toFile();
    Files.write(file.toPath(), "<w/>".getBytes(StandardCharsets.UTF_8));
    Oxygen.main(new String[] {file.getAbsolutePath()});
    Frame main = null;
    for (Frame f : Frame.getFrames()) {
      if (f.isVisible() && "XML Editor".equals(f.getTitle())) {
        main = f;
      }
    }
    assertNotNull(main, "main window");
    // The program runs in its own class loader.
    ClassLoader loader = main.getClass().getClassLoader();
    // Only the name is taken from the test's Application class; the class itself is loaded through
    // the window's loader, so getInstance answers from that loader's copy.
    Object app = Class.forName(Application.class.getName(), true, loader).getMethod("getInstance").invoke(null);
    Object controller = app.getClass().getMethod("getWorkspaceController").invoke(app);
    URL url = file.toURI().toURL();
    assertArrayEquals(new URL[] {url},
        (URL[]) controller.getClass().getMethod("getAllOpenedURLs").invoke(controller));
    Object editor = Class.forName("ro.dalvetec.exml.workspace.ai.EditorUtil", true, loader)
        .getMethod("getSelectedEditor").invoke(null);
    assertEquals(url, editor.getClass().getMethod("getEditorLocation").invoke(editor));
    SwingUtilities.invokeAndWait(main::dispose);
  }
}
