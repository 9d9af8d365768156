/*
 * Builds a zip holding one PNG, starts the program with no arguments and finds its main window. It
 * opens the Image Preview and Archive Browser views through the program's Application, opens the
 * zip in the browser, selects the image entry and runs Open in image preview. The program's
 * classes are loaded through the main window's class loader and used by reflection, because the
 * test's own copies would be different classes. It ends by checking that the shared preview panel
 * is showing and holds the entry's zip: URL, then disposes the window.
 */
package ro.dalvetec.exml.editor.imagepreview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Oxygen;

/**
 * The Image Preview view from the program's start: the Archive Browser's Open in image preview on
 * an image entry shows the image in the view. The program runs in its own class loader, so its
 * classes are reached through that loader.
 */
class ImagePreviewStartTest {

  @Test
  void archiveImageShowsInTheView(@TempDir Path dir) throws Exception {
    Path zip = dir.resolve("img.zip");
    try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("pics/red.png"));
      // ImageIO writes the PNG into the open zip entry; try-with-resources closes the zip, so the
      // file is complete before the program reads it.
      ImageIO.write(new java.awt.image.BufferedImage(240, 160, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
    }
    Oxygen.main(new String[0]);
    Frame main = null;
    for (Frame f : Frame.getFrames()) {
      // The main window is found by visibility and exact title; the last matching frame wins.
      if (f.isVisible() && "XML Editor".equals(f.getTitle())) {
        main = f;
      }
    }
    assertNotNull(main, "main window");
    // The loader that defined the main window's class is the program's loader.
    ClassLoader program = main.getClass().getClassLoader();
    Object app = program.loadClass("ro.dalvetec.exml.Application").getMethod("getInstance").invoke(null);
    Component[] view = new Component[1];
    Frame mainFrame = main;
    SwingUtilities.invokeAndWait(() -> {
      try {
        // Both views are shown, so the browser is in the window to be found and the preview is
        // there to display the image.
        for (String key : new String[] {"Image_preview", "Archive_Browser"}) {
          app.getClass().getMethod("showDockableView", String.class, boolean.class).invoke(app, key, true);
        }
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
      view[0] = find(mainFrame, "ArchiveBrowserView");
    });
    assertNotNull(view[0], "Archive Browser");
    Object browser = view[0];
    SwingUtilities.invokeAndWait(() -> {
      try {
        browser.getClass().getMethod("openArchive", URL.class).invoke(browser, zip.toUri().toURL());
        // The entry is selected in the tree as a click would.
        JTree tree = (JTree) find((Component) browser, "ArchiveTreeView");
        // getRowCount grows as rows are expanded, so the loop also visits rows revealed by earlier
        // expansions, down to the pics/red.png entry.
        for (int row = 0; row < tree.getRowCount(); row++) {
          tree.expandRow(row);
          // The match is on the end of the node's text, so the folder part of the entry name does
          // not matter.
          if (String.valueOf(tree.getPathForRow(row).getLastPathComponent()).endsWith("red.png")) {
            tree.setSelectionRow(row);
          }
        }
        Action open = (Action) browser.getClass().getMethod("getAction", String.class).invoke(browser, "Open_in_image_preview");
        open.actionPerformed(new ActionEvent(browser, ActionEvent.ACTION_PERFORMED, ""));
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    // A fixed wait for the image to reach the preview.
    Thread.sleep(1000);
    // SyncImagePreviewPanel is loaded by name through the program's loader; the test's own class
    // literal only supplies the name.
    Object panel = program.loadClass(SyncImagePreviewPanel.class.getName()).getMethod("getInstance").invoke(null);
    Object[] shown = new Object[2];
    SwingUtilities.invokeAndWait(() -> {
      try {
        shown[0] = ((Component) panel).isShowing();
        shown[1] = panel.getClass().getMethod("getImageUrl").invoke(panel);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    });
    assertTrue((Boolean) shown[0], "the preview panel shows in the view");
    // The expected URL is zip: followed by the archive URL, then !/ and the entry path.
    assertEquals("zip:" + zip.toUri().toURL() + "!/pics/red.png", String.valueOf(shown[1]));
    SwingUtilities.invokeAndWait(mainFrame::dispose);
  }

  /**
   * A depth-first search for the first component whose class simple name matches, or null.
   */
  private static Component find(Component c, String simpleName) {
    if (c.getClass().getSimpleName().equals(simpleName)) {
      return c;
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        Component found = find(child, simpleName);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
