/*
 * Opens a ZIP in the Archive Browser view, selects docs and queues New file on the event thread.
 * The template chooser it opens is modal, so the test thread waits for it with waitForDialog. It
 * then picks the Ant Build template and the name build on the event thread and presses OK. After
 * the event queue is drained, the archive on disk must hold docs/build.xml with the template's
 * project element. findTree and waitForDialog are static and visible in the package.
 */
package ro.dalvetec.exml.zip.ui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import net.java.truevfs.access.TFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.StartupInitializer;
import ro.dalvetec.exml.editor.EditorTemplate;
import ro.dalvetec.exml.editor.template.TemplateChooserDialog;
import ro.dalvetec.exml.zip.ArchiveTreeModel;
import ro.dalvetec.exml.zip.ArchiveTreeView;

/**
 * The archive tree's New File action: the template chooser opens, a template is picked and the
 * new entry is written in the archive.
 */
public class NewFileActionTest {

  @TempDir
  Path dir;

  @Test
  public void newFileInArchiveFromChosenTemplate() throws Exception {
    StartupInitializer.init();
    Application.setInstance(new Application());
    File zip = dir.resolve("t.zip").toFile();
    try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
      zos.putNextEntry(new ZipEntry("docs/a.xml"));
      zos.write("<a/>".getBytes(StandardCharsets.UTF_8));
      zos.closeEntry();
    }
    // A one-element array carries the view created on the event thread out of the lambda.
    ArchiveBrowserView[] view = new ArchiveBrowserView[1];
    SwingUtilities.invokeAndWait(() -> view[0] = new ArchiveBrowserView());
    try {
      assertTrue(view[0].openArchive(zip.toURI().toURL()));
      // Drains what opening queued so that the tree can find the docs path.
      for (int i = 0; i < 3; i++) {
        SwingUtilities.invokeAndWait(() -> { });
      }
      ArchiveTreeView tree = (ArchiveTreeView) view[0].getArchiveBrowserTree();
      SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(
          ((ArchiveTreeModel) tree.getModel()).getTreePath(new TFile(zip, "docs"))));

      // The dialog is modal: the action runs later on the event thread, the test answers it.
      SwingUtilities.invokeLater(() -> view[0].getAction("New_file").actionPerformed(null));
      TemplateChooserDialog dialog = waitForDialog();
      SwingUtilities.invokeAndWait(() -> {
        JTree templates = findTree(dialog);
        // Expanding the first row gives the templates under it rows of their own. The loop rereads
        // the row count on every pass, so it sees them.
        templates.expandRow(0);
        for (int row = 0; row < templates.getRowCount(); row++) {
          Object node = templates.getPathForRow(row).getLastPathComponent();
          // If several rows are named Ant Build, the last one stays selected. If none is, nothing
          // is selected.
          if (node instanceof EditorTemplate && "Ant Build".equals(((EditorTemplate) node).getName())) {
            templates.setSelectionRow(row);
          }
        }
        dialog.setFileName("build");
        dialog.getOkButton().doClick();
      });
      // Drains the event queue so the entry is written before the archive is read.
      for (int i = 0; i < 3; i++) {
        SwingUtilities.invokeAndWait(() -> { });
      }
      try (ZipFile zf = new ZipFile(zip)) {
        // The name takes the extension of the template; the content is the template's.
        ZipEntry entry = zf.getEntry("docs/build.xml");
        assertNotNull(entry);
        assertTrue(new String(zf.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8)
            .contains("<project basedir=\".\" default=\"\">"));
      }
    } finally {
      // Runs even when an assertion fails, so the view is closed and the Application is cleared
      // for later tests.
      SwingUtilities.invokeAndWait(() -> view[0].closeArchiveBrowser());
      Application.setInstance(null);
    }
  }

  /**
   * @return The first tree in a component.
   */
  static JTree findTree(Component c) {
    // The component itself counts, and the search is depth-first. It returns null when the subtree
    // holds no tree.
    if (c instanceof JTree) {
      return (JTree) c;
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        JTree t = findTree(child);
        if (t != null) {
          return t;
        }
      }
    }
    return null;
  }

  /**
   * @return The template chooser once it shows.
   */
  static TemplateChooserDialog waitForDialog() throws InterruptedException {
    // Polls 200 times, 50 ms apart, which is about ten seconds. It reads the window list from the
    // test thread. The AssertionError fails the test if the chooser never shows.
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof TemplateChooserDialog && w.isShowing()) {
          return (TemplateChooserDialog) w;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("The template chooser did not show");
  }
}
