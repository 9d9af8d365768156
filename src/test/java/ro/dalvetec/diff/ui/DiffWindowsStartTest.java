/*
 * Starts each diff window the way the application entry point does. The descriptor class name goes
 * in the com.valtevik.app.descriptor system property, and Oxygen.main gets two paths. The visible
 * frame with the matching title is then looked up and must be larger than 400 by 300.
 */
package ro.dalvetec.diff.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Oxygen;

/**
 * The diff windows started as the README tells (Oxygen with their frame descriptor) open at a
 * usable size.
 */
class DiffWindowsStartTest {

  @TempDir
  Path tmp;

  @Test
  void diffWindowsOpenSized() throws Exception {
    Path a = Files.createDirectories(tmp.resolve("A"));
    Path b = Files.createDirectories(tmp.resolve("B"));
    Files.writeString(a.resolve("x.xml"), "<a>1</a>");
    Files.writeString(b.resolve("x.xml"), "<a>2</a>");
    String[][] starts = {
        {DiffDirectoriesFrameDescriptor.class.getName(), "Compare Directories", a.toString(), b.toString()},
        {DiffFilesFrameDescriptor.class.getName(), "Compare Files", a.resolve("x.xml").toString(), b.resolve("x.xml").toString()}};
    try {
      for (String[] start : starts) {
        // The property is replaced for each start and cleared in finally, so later tests do not
        // inherit it.
        System.setProperty("com.valtevik.app.descriptor", start[0]);
        Oxygen.main(new String[] {start[2], start[3]});
        Frame window = null;
        // getFrames returns every frame in the JVM. The visibility and title checks skip the frame
        // disposed after the previous start.
        for (Frame f : Frame.getFrames()) {
          if (f.isVisible() && start[1].equals(f.getTitle())) {
            window = f;
          }
        }
        assertNotNull(window, start[1]);
        assertTrue(window.getWidth() > 400 && window.getHeight() > 300, start[1] + " " + window.getBounds());
        SwingUtilities.invokeAndWait(window::dispose);
      }
    } finally {
      System.clearProperty("com.valtevik.app.descriptor");
    }
  }
}
