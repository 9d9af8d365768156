/*
 * Writes a malformed XML file and a zip named bad.epub that holds only text.txt, starts the
 * program on the XML file and finds its main window. On the EDT it opens the Archive Browser view,
 * opens the archive and validates it through the view's action. It then reads the error lines of
 * the archive's own tab and of the editor's Errors tab. All of this goes through reflection
 * because the program's classes come from its own class loader, and the find helper walks the
 * component tree to reach the view by class name.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The running editor shows the problems reported to the application in its Results view.
 */
class StandaloneApplicationTest {

  /**
   * Validating an archive in the Archive Browser, and the XML editor validating the file it opens,
   * list their problems in the Results view.
   */
  @Test
  void archiveProblemsGoToTheResultsView(@TempDir Path dir) throws Exception {
    File file = dir.resolve("r.xml").toFile();
    Files.write(file.toPath(), "<r><b></r>".getBytes(StandardCharsets.UTF_8));
    File epub = dir.resolve("bad.epub").toFile();
    // The archive has no mimetype entry, which is the first problem the test expects.
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
      zip.putNextEntry(new ZipEntry("text.txt"));
      zip.closeEntry();
    }
    Oxygen.main(new String[] {file.getAbsolutePath()});
    Frame main = null;
    for (Frame f : Frame.getFrames()) {
      if (f.isVisible() && f.getClass().getName().endsWith(".EditorMainFrame")) {
        main = f;
      }
    }
    assertNotNull(main, "main window");
    // The main window runs in the class loader of the program: reach it by reflection.
    final Frame frame = main;
    final Object[] lines = new Object[2];
    SwingUtilities.invokeAndWait(() -> {
      try {
        Object app = Class.forName("ro.dalvetec.exml.Application", true,
            frame.getClass().getClassLoader()).getMethod("getInstance").invoke(null);
        app.getClass().getMethod("showDockableView", String.class, boolean.class).invoke(app, "Archive_Browser", false);
        Object view = find(frame, "ro.dalvetec.exml.zip.ui.ArchiveBrowserView");
        view.getClass().getMethod("openArchive", URL.class).invoke(view, epub.toURI().toURL());
        // The context menu is built before its action is looked up by name through getAction.
        view.getClass().getMethod("createContextMenu").invoke(view);
        ((Action) view.getClass().getMethod("getAction", String.class)
            .invoke(view, "Validate_and_check_for_completeness")).actionPerformed(null);
        Object results = frame.getClass().getMethod("getResultsView").invoke(frame);
        // The archive's problems go to a tab named after the archive, while the XML file's
        // problems stay in the plain Errors tab.
        lines[0] = results.getClass().getMethod("getResultLines", String.class).invoke(results, "Errors - bad.epub");
        lines[1] = results.getClass().getMethod("getResultLines", String.class).invoke(results, "Errors");
        // Lets the archive go before the program's class loader is gone.
        Class.forName("net.java.truevfs.access.TVFS", true, frame.getClass().getClassLoader())
            .getMethod("umount").invoke(null);
      } catch (ReflectiveOperationException | java.io.IOException e) {
        throw new IllegalStateException(e);
      }
    });
    List<?> shown = (List<?>) lines[0];
    // Two lines are expected for the archive, the first about the missing mimetype entry; the list
    // is printed on failure.
    assertEquals(2, shown.size(), shown.toString());
    assertTrue(shown.get(0).toString().startsWith("Missing the mimetype entry"), shown.toString());
    assertTrue(lines[1].toString().contains("must be terminated by the matching end-tag"), String.valueOf(lines[1]));
    SwingUtilities.invokeAndWait(frame::dispose);
  }

  /**
   * @return The component of the class named, under the given one.
   */
  private static Object find(java.awt.Container c, String className) {
    // The container itself is checked before its children, and the first match in depth-first
    // component order is returned, or null if there is none.
    if (c.getClass().getName().equals(className)) {
      return c;
    }
    for (java.awt.Component child : c.getComponents()) {
      // Only containers are searched further, since other components hold no children.
      Object found = child instanceof java.awt.Container ? find((java.awt.Container) child, className) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
