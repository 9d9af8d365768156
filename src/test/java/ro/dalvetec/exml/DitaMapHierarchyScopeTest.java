/*
 * Starts the whole program and finds its main window. It opens a map that refers to a topic and a
 * nested map in the DITA Maps Manager, then asks ReusableFinder.collectUrls for the URLs of the
 * current map's hierarchy. Everything is reached by reflection through the main window's class
 * loader, because classes loaded there differ from the test's classes of the same names. The
 * expected order is the map, its topic, the nested map, then that map's topic.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Frame;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.controllers.SearchScope;
import ro.dalvetec.exml.project.ProjectController;
import ro.dalvetec.similarity.reusable.ui.ReusableFinder;

/**
 * The DITA map hierarchy the workspace controller gives the Similar Content view.
 */
class DitaMapHierarchyScopeTest {

  /**
   * The scope "Entire DITA map hierarchy" holds the map open in the DITA Maps Manager, the topics
   * it refers to and those of the maps it refers to.
   */
  @Test
  void hierarchyOfTheMapInTheMapsManager(@TempDir Path dir) throws Exception {
    Files.write(dir.resolve("m.ditamap"), "<map><topicref href=\"a.dita\"/><topicref href=\"s.ditamap\"/></map>"
        .getBytes(StandardCharsets.UTF_8));
    // The "#b" fragment is not kept: the expected URL is plain b.dita.
    Files.write(dir.resolve("s.ditamap"), "<map><topicref href=\"b.dita#b\"/></map>".getBytes(StandardCharsets.UTF_8));
    Oxygen.main(new String[0]);
    Frame main = null;
    // Keeps the last visible frame titled "XML Editor"; if none is found the assertion below
    // fails.
    for (Frame f : Frame.getFrames()) {
      if (f.isVisible() && "XML Editor".equals(f.getTitle())) {
        main = f;
      }
    }
    assertNotNull(main, "main window");
    // The program runs in its own class loader.
    ClassLoader loader = main.getClass().getClassLoader();
    // Only the test's class name is used; the class itself is loaded by the program's loader.
    Object app = Class.forName(Application.class.getName(), true, loader).getMethod("getInstance").invoke(null);
    Object controller = app.getClass().getMethod("getWorkspaceController").invoke(app);
    Object mapsManager = controller.getClass().getMethod("getMapEditorView").invoke(controller);
    URL map = dir.resolve("m.ditamap").toUri().toURL();
    mapsManager.getClass().getMethod("openMap", URL.class).invoke(mapsManager, map);
    Class<?> scope = Class.forName(SearchScope.class.getName(), true, loader);
    Object urls = Class.forName(ReusableFinder.class.getName(), true, loader)
        .getMethod("collectUrls", Class.forName(ProjectController.class.getName(), true, loader), scope, String.class)
        .invoke(null, controller, scope.getField("SCOPE_OF_CURRENT_DITA_MAP").get(null), null);
    // The map's references come in document order, and the nested map's topic comes after the
    // nested map.
    assertEquals(List.of(map, dir.resolve("a.dita").toUri().toURL(), dir.resolve("s.ditamap").toUri().toURL(),
        dir.resolve("b.dita").toUri().toURL()), urls);
    // The window is disposed on the event thread and waited for.
    SwingUtilities.invokeAndWait(main::dispose);
  }
}
