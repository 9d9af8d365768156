/*
 * Builds an editor area and its manager without a main window and opens plain text files into it
 * on the event thread. It then asks LowMemoryDocumentsCloser to unload everything but the selected
 * tab. isUnloaded reports, per tab index, whether the tab now holds a placeholder. Each file's
 * content is its own name, so reloaded text shows which file came back.
 */
package ro.dalvetec.exml.lowmemory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.EditorArea;
import ro.dalvetec.exml.EditorAreaManager;
import ro.dalvetec.exml.editor.PlainTextPage;

/**
 * Unloading the documents of the editor area when the memory runs low.
 */
class LowMemoryDocumentsCloserTest {

  /**
   * The tabs other than the selected one become placeholders; selecting one loads it again.
   */
  @Test
  void unloadsTheOtherTabs(@TempDir Path dir) throws Exception {
    EditorArea area = new EditorArea();
    EditorAreaManager manager = new EditorAreaManager(area);
    SwingUtilities.invokeAndWait(() -> {
      try {
        for (String name : new String[] {"a.txt", "b.txt", "c.txt"}) {
          File file = dir.resolve(name).toFile();
          Files.write(file.toPath(), name.getBytes());
          area.open(file.toURI().toURL());
        }
        LowMemoryDocumentsCloser.unloadOtherDocuments(manager, "main editor manager");
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    // Tabs 0 and 1 are unloaded and tab 2, the last file opened, is kept, so the test expects the
    // last opened tab to be the selected one.
    assertTrue(area.isUnloaded(0));
    assertTrue(area.isUnloaded(1));
    assertFalse(area.isUnloaded(2));
    // Selecting tab 0 brings its document back as a PlainTextPage holding that file's text.
    SwingUtilities.invokeAndWait(() -> area.setSelectedIndex(0));
    assertEquals("a.txt", ((PlainTextPage) area.getComponentAt(0)).getText());
  }

  /**
   * With a single tab nothing is unloaded.
   */
  @Test
  void keepsASingleTab(@TempDir Path dir) throws Exception {
    EditorArea area = new EditorArea();
    EditorAreaManager manager = new EditorAreaManager(area);
    File file = dir.resolve("a.txt").toFile();
    Files.write(file.toPath(), "a".getBytes());
    SwingUtilities.invokeAndWait(() -> {
      try {
        area.open(file.toURI().toURL());
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      LowMemoryDocumentsCloser.unloadOtherDocuments(manager, "main editor manager");
    });
    // The only tab is the selected tab, so there is nothing else to unload.
    assertFalse(area.isUnloaded(0));
  }
}
