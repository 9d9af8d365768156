/*
 * Builds a zip holding one XML entry, starts the program with a zip: URL naming that entry, and
 * searches the window titled XML Editor for the entry's content. texts walks the whole component
 * tree on the event thread and collects every text, so one equal text is enough.
 */
package ro.dalvetec.exml;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start of the program with a <code>zip:</code> URL: the URL handlers serve the program's own
 * archive classes (a JVM of its own, as the handler factory is set once per JVM).
 */
class OxygenArchiveUrlTest {

  /**
   * An archive entry given on the command line opens in the main window.
   */
  @Test
  void archiveEntryOnTheCommandLineOpens(@TempDir Path dir) throws Exception {
    Path zip = dir.resolve("t.zip");
    // try-with-resources closes the stream, which also finishes the open entry, so the archive is
    // complete before main reads it.
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
      out.putNextEntry(new ZipEntry("dir/e.xml"));
      out.write("<a>in archive</a>".getBytes(StandardCharsets.UTF_8));
    }
    // The argument is zip:, then the archive's file URI, then !/dir/e.xml naming the entry inside
    // it.
    Oxygen.main(new String[] {"zip:" + zip.toUri() + "!/dir/e.xml"});

    Frame main = null;
    for (Frame f : Frame.getFrames()) {
      if (f.isVisible() && "XML Editor".equals(f.getTitle())) {
        main = f;
      }
    }
    assertNotNull(main, "main window");
    Frame mainFrame = main;
    List<String> texts = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> texts(mainFrame, texts));
    assertTrue(texts.contains("<a>in archive</a>"), texts.toString());
    SwingUtilities.invokeAndWait(mainFrame::dispose);
  }

  /**
   * Collects, depth-first, the text of c and of every JTextComponent under it; must run on the
   * event thread.
   */
  private static void texts(Component c, List<String> found) {
    if (c instanceof JTextComponent) {
      found.add(((JTextComponent) c).getText());
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        texts(child, found);
      }
    }
  }
}
