/*
 * Opens a file in an EditorArea, rewrites it on disk and runs EditorAreaManager.checkForChanges,
 * with the Application replaced by one whose question dialog always answers Reload. The previous
 * Application is restored in finally. All editor work goes through invokeAndWait, so it runs on
 * the event thread and is finished before the test asserts.
 */
package ro.dalvetec.exml.filechange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.EditorArea;
import ro.dalvetec.exml.EditorAreaManager;
import ro.dalvetec.exml.editor.DockableViewer;
import ro.dalvetec.exml.editor.PlainTextPage;
import ro.dalvetec.exml.editor.TextPageEditor;

/**
 * The check of the open documents for changes made to their files outside the application.
 */
class FileChangeCheckerTest {

  /**
   * A file changed on disk under its open tab asks the user, and "Reload" shows the new content.
   */
  @Test
  void changedFileAsksAndReloads(@TempDir Path dir) throws Exception {
    File file = dir.resolve("a.txt").toFile();
    Files.write(file.toPath(), "one".getBytes(StandardCharsets.UTF_8));
    List<String> asked = new ArrayList<>();
    // The instance is shared by the whole process, so the current one is kept to be put back.
    Application previous = Application.getInstance();
    Application.setInstance(new Application() {
      @Override
      public int[] showComplexQuestionDialog(String title, String message, String[] buttonNames,
          int[] buttonIds, String checkboxMessage, int cancelId) {
        // The title is recorded so the test can check which question was asked and how often.
        asked.add(title);
        // Answers as if the user chose Reload, without showing anything.
        return new int[] {ChangeChecker.ACTION_RELOAD};
      }
    });
    try {
      EditorArea area = new EditorArea();
      EditorAreaManager manager = openAndChange(area, file, "two");
      // Exactly one question, titled with the file's name.
      assertEquals(List.of("File changed - a.txt"), asked);
      // The tab at index 0 is the opened file's page, which now holds the text written to disk.
      assertEquals("two", ((PlainTextPage) area.getComponentAt(0)).getText());
      // Nothing changed since the reload: no question.
      SwingUtilities.invokeAndWait(manager::checkForChanges);
      // A second check asks nothing more, as the file has not changed since the reload.
      assertEquals(1, asked.size());
    } finally {
      Application.setInstance(previous);
    }
  }

  /**
   * A Markdown file reloaded in its open, selected tab shows the new page's preview in the
   * Markdown preview view.
   */
  @Test
  void reloadedMarkdownShowsItsNewPreview(@TempDir Path dir) throws Exception {
    File file = dir.resolve("a.md").toFile();
    Files.write(file.toPath(), "# One".getBytes(StandardCharsets.UTF_8));
    Application previous = Application.getInstance();
    Application.setInstance(new Application() {
      @Override
      public int[] showComplexQuestionDialog(String title, String message, String[] buttonNames,
          int[] buttonIds, String checkboxMessage, int cancelId) {
        return new int[] {ChangeChecker.ACTION_RELOAD};
      }
    });
    try {
      EditorArea area = new EditorArea();
      // The preview holder is taken before the file is opened, so the test can see what ends up in
      // it.
      JPanel preview = area.getViewerHolder("Markdown_Preview");
      openAndChange(area, file, "# Two");
      SwingUtilities.invokeAndWait(() -> {
        // The first additional dockable viewer of the page now in the tab, which is the page after
        // the reload.
        DockableViewer viewer = ((TextPageEditor) area.getComponentAt(0)).getPage().getAdditionalDockableViewer(0);
        assertEquals(1, preview.getComponentCount());
        // The holder contains exactly one component, the view of the new page, so no view of the
        // old page is left beside it.
        assertSame(viewer.getViewComponent(), preview.getComponent(0));
      });
    } finally {
      Application.setInstance(previous);
    }
  }

  /**
   * Opens the file in the area, changes it on disk and checks the open documents for changes.
   */
  private static EditorAreaManager openAndChange(EditorArea area, File file, String text) throws Exception {
    // The manager is attached to the area before the file is opened.
    EditorAreaManager manager = new EditorAreaManager(area);
    SwingUtilities.invokeAndWait(() -> {
      try {
        area.open(file.toURI().toURL());
      } catch (Exception e) {
        // The Runnable given to invokeAndWait cannot throw checked exceptions, so the failure is
        // wrapped. invokeAndWait then rethrows it inside an InvocationTargetException.
        throw new IllegalStateException(e);
      }
    });
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    // Moves the modification time 5 seconds ahead so the change is seen even when the write leaves
    // the timestamp unchanged, as it can on file systems with coarse time resolution.
    file.setLastModified(file.lastModified() + 5000);
    // The check, and the reload its answer triggers, run on the event thread and are done when
    // this returns.
    SwingUtilities.invokeAndWait(manager::checkForChanges);
    return manager;
  }
}
